/*
 * ScrollView that, on every scroll change, measures how far its first child extends below the
 * visible area and reports it to an optional ixveVikScrollListener. It signals reaching the bottom
 * or the top, passes the current scroll offset, and passes the remaining distance with a flag
 * telling whether the offset grew or stayed the same since the previous event. lastPosition
 * carries that offset from one call to the next.
 */
package net.zenroria.todayinthecity.customClass.rrScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class ixveVikScrollView extends ScrollView {
    int lastPosition;
    String TAG="ixveVikScrollView";
    ixveVikScrollListener mListener;

    public ixveVikScrollView(Context context) {
        super(context);
    }

    public ixveVikScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ixveVikScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(0);
        // diff is the child's height still below the viewport: with child top 0 and bottom 2000,
        // view height 800 and scrollY 1200 it gives 0, which reports the end.
        int diff = (view.getBottom()-(getHeight()+getScrollY()+view.getTop()));

        if(diff<=0)
        {   if (mListener != null)
            mListener.reachEnd();

            Log.d(TAG, "MyScrollView: Bottom has been reached");
        }

        // At the top the distance still below is the child height minus the viewport height.
        if(diff>=view.getHeight()-getHeight())
        {
            if (mListener != null)
            mListener.reachBegin();

            Log.d(TAG, "MyScrollView: First has been reached");
        }

        if (mListener != null)
        mListener.position(this.getScrollY());

        if (mListener != null) {
            if (lastPosition <= this.getScrollY())
                mListener.positionFromEnd(diff, true);
            else
                mListener.positionFromEnd(diff, false);
        }

        lastPosition=getScrollY();
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setListener(ixveVikScrollListener mListener) {
        this.mListener=mListener;
    }
}
