/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), because Google Maps needs
 * the Google Play services app, which this host lacks. Only the members the app (and loading
 * android-maps-utils' ClusterItem and ClusterManager) needs are written.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one MapView: it keeps the markers and the camera, and the MapView draws them and
 * turns taps into marker, info-window and map clicks.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * getInfoWindow gives the whole window; if it returns null, getInfoContents gives the
     * contents of the default frame; if both return null, the default window is used.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Only here so that android-maps-utils' ClusterManager, which implements it, loads. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Only here so that android-maps-utils' ClusterManager, which implements it, loads. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** The lowest and highest zoom levels the real map allows. */
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    /** A marker and the icon it is drawn with. */
    static final class MarkerEntry {
        final Marker marker;
        final BitmapDescriptor icon;

        MarkerEntry(Marker marker, BitmapDescriptor icon) {
            this.marker = marker;
            this.icon = icon;
        }
    }

    private final MapView mMapView;
    private final List<MarkerEntry> mMarkers = new ArrayList<>();
    private int mNextMarkerId;
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * A MarkerOptions with no position is accepted here, unlike the real map, which throws
     * IllegalArgumentException; such a marker is never drawn or hit by a tap, and its info window
     * is placed at the view's centre.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker[] added = new Marker[1];
        added[0] = new Marker("m" + mNextMarkerId++, options, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(added[0]);
            }
        });
        mMarkers.add(new MarkerEntry(added[0], options.getIcon()));
        mMapView.invalidate();
        return added[0];
    }

    /** Removes every marker and closes the info window. Marker ids keep counting. */
    public void clear() {
        mMarkers.clear();
        mMapView.hideInfoWindow();
        mMapView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.mTarget, update.mZoom);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    // ---- used by MapView ----

    CameraPosition camera() {
        return mCamera;
    }

    void setCamera(LatLng target, float zoom) {
        mCamera = CameraPosition.fromLatLngZoom(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        mMapView.requestLayout();
        mMapView.invalidate();
    }

    List<MarkerEntry> markers() {
        return mMarkers;
    }

    void onMapClick(LatLng point) {
        if (mOnMapClickListener != null)
            mOnMapClickListener.onMapClick(point);
    }

    void onInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null)
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
    }

    /**
     * Builds the marker's info window (through the adapter if one is set) and shows it on the
     * MapView. A marker no longer on the map, or one with no title and no adapter view, gets none.
     */
    void showInfoWindow(Marker marker) {
        boolean onMap = false;
        for (MarkerEntry entry : mMarkers)
            onMap |= entry.marker == marker;
        if (!onMap)
            return;

        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = mInfoWindowAdapter.getInfoContents(marker);
                if (contents != null)
                    window = frame(contents);
            }
        }
        if (window == null) {
            if (marker.getTitle() == null)
                return;
            window = frame(defaultContents(marker));
        }
        // The window view is added live to the MapView, so later changes to it show at once,
        // unlike the real map, which draws the info window as an image and needs showInfoWindow
        // again after a change.
        mMapView.showInfoWindow(marker, window);
    }

    /** The default white box around info-window contents. */
    private View frame(View contents) {
        Context context = mMapView.getContext();
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, pad);
        box.addView(contents);
        return box;
    }

    /** Title in bold and the snippet under it. */
    private View defaultContents(Marker marker) {
        Context context = mMapView.getContext();
        LinearLayout contents = new LinearLayout(context);
        contents.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        contents.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            contents.addView(snippet);
        }
        return contents;
    }
}
