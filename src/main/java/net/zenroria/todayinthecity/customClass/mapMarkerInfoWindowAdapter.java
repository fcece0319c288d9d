/*
 * Supplies the content of the map info window for a dropped pick marker. The constructor loads the
 * app font once, and getInfoWindow returns null so the map keeps its default frame.
 * getInfoContents then builds a fresh, centred black text view in that font each time it is asked
 * for a marker.
 */
package net.zenroria.todayinthecity.customClass;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.zenroria.todayinthecity.masterActivities.masterApplication;

/**
 * Info window of the marker the user dropped when picking a point on the map. The marker has no
 * title or snippet, so the window says in the app's font that tapping it chooses the point;
 * masterMapActivity returns the point when the window is tapped.
 */
public class mapMarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private static final String PICK_TEXT = "برای انتخاب این نقطه لمس کنید";

    Context mContext;
    Typeface mFont;

    public mapMarkerInfoWindowAdapter(Context context) {
        mContext = context;
        // The cast holds only while the app's Application class is masterApplication; any other
        // type throws ClassCastException here.
        masterApplication mMaster = (masterApplication) mContext.getApplicationContext();
        mFont = mMaster.getCustomFont(masterApplication.FONT_BYEKAN);
    }

    /**
     * null keeps the map's own window frame; the content comes from getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        TextView mText = new TextView(mContext);
        mText.setText(PICK_TEXT);
        mText.setTypeface(mFont);
        mText.setTextColor(Color.BLACK);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mText.setGravity(Gravity.CENTER);
        // Six density-independent pixels converted to real pixels, e.g. 12 on a display of density
        // 2.0, because setPadding takes pixels.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                mContext.getResources().getDisplayMetrics());
        mText.setPadding(pad, pad, pad, pad);
        return mText;
    }
}
