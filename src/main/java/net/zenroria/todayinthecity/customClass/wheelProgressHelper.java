/*
 * Builds, once, a full-screen overlay holding a centred progress wheel and a translucent scrim,
 * and attaches it to or detaches it from a given RelativeLayout on the UI thread. The scrim
 * swallows taps so the layout beneath can't be used while the overlay is up. The context must be
 * an Activity for the UI-thread posting to work.
 */
package net.zenroria.todayinthecity.customClass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;

public class wheelProgressHelper {
    Context mContext;
    ProgressWheel mProgressWheel;
    RelativeLayout mBase;

    /**
     * Helper class for showing a ProgressWheel above views
     *
     * @param c     Context
     * @param width progress width
     * @param color progress color
     */
    public wheelProgressHelper(Context c, int width, int color) {
        mContext = c;
        mProgressWheel = new ProgressWheel(c);
        // The wheel stays still until startProgress spins it; width is used as its circle radius.
        mProgressWheel.stopSpinning();
        mProgressWheel.setBarColor(color);
        mProgressWheel.setCircleRadius(width);

        mBase = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout scrim = new FrameLayout(mContext);
        scrim.setBackgroundColor(Color.parseColor("#50000000"));
        scrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop touch events
            }
        });
        scrim.setLayoutParams(lp);
        mBase.setLayoutParams(lp);

        RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressWheel.setLayoutParams(lpProgress);
        mBase.addView(mProgressWheel);
        // Added after the wheel, the scrim is drawn above it and takes every tap.
        mBase.addView(scrim);
    }

    public void startProgress(final RelativeLayout v) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same overlay is reused on every call, so each startProgress needs a matching
                // stopProgress before the next. Adding the overlay while it is still attached
                // throws IllegalStateException.
                v.addView(mBase);
                mProgressWheel.spin();
            }
        });
    }

    public void stopProgress(final RelativeLayout v) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressWheel.stopSpinning();
                v.removeView(mBase);
            }
        });
    }

}
