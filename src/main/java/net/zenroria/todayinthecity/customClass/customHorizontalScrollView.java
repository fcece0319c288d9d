/*
 * Shows a horizontally scrolling strip of text items built from a list of strings, with one item
 * highlighted as the selection. notifyDataSetChanged (fixed item width) or
 * notifyDataSetChangedAuto (width from measured text) rebuilds mLinear's children from mAllData
 * and places mLinear as the single child of this view. Outside tab mode, a spacer of about half
 * the screen width goes before and after the items, so the first and last items can be scrolled to
 * the centre, and every item's child index is its data index plus one. Clicking an item restyles
 * the old and new selection, reports the index to the EventEmiter listener and scrolls the chosen
 * item to the middle. Styling, widths, margins and mode are read only while building, so setters
 * must run before a notify method.
 */
package net.zenroria.todayinthecity.customClass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventListener;

public class customHorizontalScrollView extends HorizontalScrollView {

    private final String TAG = "customHorizontalScrollView";
    private LinearLayout mLinear;
    private EventEmiter myEvent = null;
    /**
     * Index into mAllData, not into mLinear's children: outside tab mode the matching child sits
     * one place later because of the leading spacer.
     */
    private int mSelectedIndex = 0;
    private ArrayList<String> mAllData = new ArrayList<String>();
    /**
     * Fixed item width in pixels, used by the fixed build and by the fixed-mode scroll offset.
     */
    private int textWidth = 50;
    /**
     * Floor for auto item widths, overwritten with 100 dp in pixels at the start of each build.
     */
    private int textMinWidth = 80;
    /**
     * Full display size in pixels, filled by getRealWH and used to size the spacers.
     */
    int realWidth = 0;
    int realHeight = 0;
    /**
     * Drawable resource id for the selected item; 0 means desiredColor is used instead.
     */
    int desiredBackground = 0;
    int unselectedBackground = 0;
    int unselectedBackgroundColor = Color.parseColor("#60ffffff");
    int desiredColor = Color.parseColor("#60ffffff");
    int desiredChoosedFontColor = Color.parseColor("#000000");
    int desiredUnselectedFontColor = Color.parseColor("#000000");
    private Typeface mTypeface = Typeface.DEFAULT;
    private ViewGroup.LayoutParams mLayoutParams;
    int textSize = 14;
    /**
     * Records which build ran last, so scrollToCenter picks the matching offset formula.
     */
    Boolean isAutoMode = false;
    /**
     * Widths of the items from the last auto build, in mAllData order.
     */
    ArrayList<Integer> LayoutWidths = new ArrayList<>();
    /**
     * In tab mode there are no spacers and clicks do not scroll.
     */
    boolean tabMode = false;

    int topMargin = 0;
    int bottomMargin = 0;
    int leftMargin = 0;
    int rightMargin = 0;

    int topPadding = 0;
    int bottomPadding = 0;
    int leftPadding = 0;
    int rightPadding = 0;

    public customHorizontalScrollView(Context context) {
        this(context, null);
    }

    public customHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructors create mLinear, which the notify methods and the click listener need.
        mLinear = new LinearLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLinear.setLayoutParams(lp);
    }

    public customHorizontalScrollView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinear = new LinearLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLinear.setLayoutParams(lp);
    }

    public interface EventEmiter extends EventListener {
        public void onChildClick(int index, View v);
    }

    public void setMyEvent(EventEmiter m) {
        myEvent = m;
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
                                                 boolean immediate) {
        return super.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    @Override
    public int indexOfChild(View child) {
        return super.indexOfChild(child);
    }

    /**
     * In fixed mode the leading spacer is realWidth / 2 - textWidth / 2 wide, so item i's centre
     * lies at realWidth / 2 + i * textWidth and scrolling by i * textWidth brings it to the screen
     * centre: textWidth 50 and index 3 give 150.
     */
    private void scrollToCenter() {
        if (tabMode) //do nothing
            return;

        int sc = 0;
        if (!isAutoMode)
        {
            sc = mSelectedIndex * textWidth;
            smoothScrollTo(sc, 0);
        }else {
            int count = 0;
            // Centres of neighbouring items are half of each width plus the margins between them
            // apart: widths 120 and 200 with margins 1 put item 1 at 60 + 2 + 100 = 162.
            // LayoutWidths needs at least mSelectedIndex + 1 entries.
            for (int i = 0; i < mSelectedIndex; i++) {
                count += (LayoutWidths.get(i) / 2) + rightMargin + leftMargin + (LayoutWidths.get(i + 1) / 2);
            }
            sc = count;
            Log.d(TAG,"sc="+sc);
            smoothScrollTo(sc, 0);
        }

    }

    /**
     * Fixed-width build. Children of mLinear are the spacer, one item per entry in mAllData, then
     * the spacer again, and mLinear is then added to this view. An earlier build is cleared first.
     */
    public void notifyDataSetChanged() {
        // Set before building so later clicks scroll with the fixed formula.
        isAutoMode = false;
        getRealWH();
        // Detaching mLinear first lets it be added back at the end, since a scroll view takes one
        // direct child; clearing mLinear drops the old items.
        removeAllViews();
        mLinear.removeAllViews();
        FrameLayout fl = new FrameLayout(getContext());
        // One params object sizes both spacers: a 1080-pixel display and textWidth 50 give 540 -
        // 25 = 515.
        ViewGroup.LayoutParams spacerParams = new ViewGroup.LayoutParams(realWidth / 2 - textWidth / 2, LayoutParams.MATCH_PARENT);
        fl.setLayoutParams(spacerParams);
        if (!tabMode)
            mLinear.addView(fl);
        for (int i = 0; i < mAllData.size(); i++) {
            View layout = View.inflate(getContext(), android.R.layout.simple_list_item_1, null);
            ((TextView) layout.findViewById(android.R.id.text1)).setText(mAllData.get(i));
            ((TextView) layout.findViewById(android.R.id.text1)).setTypeface(mTypeface);
            ((TextView) layout.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
            ((TextView) layout.findViewById(android.R.id.text1)).setTextSize(textSize);
            ((TextView) layout.findViewById(android.R.id.text1)).setTextColor(desiredUnselectedFontColor);

            // The tag carries the data index; the click listener parses it back into
            // mSelectedIndex.
            layout.setTag(i);
            layout.setFocusable(true);
            layout.setOnClickListener(mTabClickListener);
            // Created once and shared by every item; setTextWidth replaces it and
            // setChildLayoutParams can supply another.
            if (mLayoutParams == null) {
                mLayoutParams = new FrameLayout.LayoutParams(textWidth, LayoutParams.MATCH_PARENT);
            }
            layout.setLayoutParams(mLayoutParams);
            if (i == mSelectedIndex) {
                setChoosedBackground(layout);
            }
            mLinear.addView(layout);
        }

        FrameLayout fl2 = new FrameLayout(getContext());
        fl2.setLayoutParams(spacerParams);
        if (!tabMode)
            mLinear.addView(fl2);

        this.addView(mLinear);

        this.requestLayout();
        // Adding one skips the leading spacer, so the highlighted child is the selected item
        // outside tab mode too.
        setChoosedBackground(mLinear.getChildAt(mSelectedIndex + (tabMode ? 0 : 1)));

        // The listener hears the current selection on every rebuild, as if it had been clicked.
        if (myEvent != null)
            myEvent.onChildClick(mSelectedIndex, mLinear.getChildAt(mSelectedIndex + (tabMode ? 0 : 1)));
    }

    /**
     * Auto-width build. Each item is as wide as its measured text plus padding, and LayoutWidths
     * keeps those widths for scrollToCenter. An earlier build is cleared first.
     */
    public void notifyDataSetChangedAuto() {
        isAutoMode = true;
        int lastTextWidth = 0;

        getRealWH();
        removeAllViews();
        mLinear.removeAllViews();
        // Cleared so the stored widths line up with the items built now.
        LayoutWidths.clear();

        for (int i = 0; i < mAllData.size(); i++) {
            View layout = View.inflate(getContext(), android.R.layout.test_list_item, null);
            TextView textView = (TextView) layout.findViewById(android.R.id.text1);
            textView.setText(mAllData.get(i));
            textView.setTypeface(mTypeface);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(textSize);
            // Zero specs are UNSPECIFIED, so the measured width is the text's natural width.
            textView.measure(0,0);
            textView.setTextColor(desiredUnselectedFontColor);

            layout.setTag(i);
            layout.setFocusable(true);
            layout.setOnClickListener(mTabClickListener);

            // Width is the measured text plus left and right padding, no less than textMinWidth.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(widthCalculator(textView.getMeasuredWidth()), LayoutParams.MATCH_PARENT);
            p.setMargins(leftMargin,topMargin,rightMargin,bottomMargin);
            layout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            layout.setLayoutParams(p);
            if (i == mSelectedIndex) {
                setChoosedBackground(layout);
            }else {
                setUnselectedBackground(layout);
            }
            lastTextWidth = textView.getMeasuredWidth(); //width of the last view, used for the end gap
            // The leading spacer is added just before the first item and sized from that item's
            // width so it can be centred: 1080 and a first width of 280 give 400.
            if (i == 0 && !tabMode) {
                FrameLayout fl = new FrameLayout(getContext());
                ViewGroup.LayoutParams spacerParams = new ViewGroup.LayoutParams(realWidth / 2 - widthCalculator(textView.getMeasuredWidth()) / 2, LayoutParams.MATCH_PARENT);
                fl.setLayoutParams(spacerParams);
                mLinear.addView(fl);
            }
            // Stored in the same order as the items, which the auto branch of scrollToCenter
            // relies on.
            LayoutWidths.add(widthCalculator(textView.getMeasuredWidth()));
            mLinear.addView(layout);
        }


        FrameLayout fl2 = new FrameLayout(getContext());
        ViewGroup.LayoutParams spacerParams = new ViewGroup.LayoutParams(realWidth / 2 - (lastTextWidth / 2), LayoutParams.MATCH_PARENT);
        fl2.setLayoutParams(spacerParams);
        if (!tabMode)
            mLinear.addView(fl2);

        this.addView(mLinear);
        this.requestLayout();
        setChoosedBackground(mLinear.getChildAt(mSelectedIndex + (tabMode ? 0 : 1)));

        if (myEvent != null)
            myEvent.onChildClick(mSelectedIndex, mLinear.getChildAt(mSelectedIndex + (tabMode ? 0 : 1)));

        // Total width of all items with their margins. In tab mode, which has no spacers, if it is
        // less than the display, the strip is pushed right by half the leftover: 1080 - 600 gives
        // 240.
        int itemsWidth = 0;
        for (int i = 0; i < LayoutWidths.size(); i++) {
            itemsWidth +=LayoutWidths.get(i)+leftMargin+rightMargin;
        }
        if (tabMode && itemsWidth<realWidth)
        {
            FrameLayout.LayoutParams lpNoEvent = new FrameLayout.LayoutParams(mLinear.getWidth(), LayoutParams.MATCH_PARENT);
            lpNoEvent.setMargins((realWidth-itemsWidth)/2, 0, 0, 0);
            mLinear.setLayoutParams(lpNoEvent);
        }
    }

    /**
     * Example with paddings of 10 each and textMinWidth 100: text 60 gives 80, raised to 100; text
     * 150 gives 170.
     */
    private int widthCalculator(int number)
    {
        return (leftPadding+number+rightPadding < textMinWidth ? textMinWidth : leftPadding+number+rightPadding);
    }

    /**
     * Each item root is cast to TextView. The old selection is found through mSelectedIndex before
     * it is overwritten, so the order here matters: restyle old, read the new index from the tag,
     * highlight it, notify, then scroll.
     */
    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            TextView selectedTab = (TextView) view;
            mLinear.getChildAt(mSelectedIndex + (tabMode ? 0 : 1)).setBackgroundColor(Color.TRANSPARENT);
            ((TextView) mLinear.getChildAt(mSelectedIndex + (tabMode ? 0 : 1))).setTextColor(desiredUnselectedFontColor);
            // Applied after the transparent background, so the unselected style is what remains.
            setUnselectedBackground(mLinear.getChildAt(mSelectedIndex + (tabMode ? 0 : 1)));

            mSelectedIndex = Integer.parseInt(selectedTab.getTag().toString());
            setChoosedBackground(mLinear.getChildAt(mSelectedIndex + (tabMode ? 0 : 1)));
            if (myEvent != null)
                myEvent.onChildClick(mSelectedIndex, view);

            scrollToCenter();

        }
    };

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Only stores the index; highlight and scroll change at the next notify call.
     */
    public void setSelectedIndex(int selectedTab) {
        mSelectedIndex = selectedTab;
    }

    /**
     * The list is held by reference; edits show only after the next notify call.
     */
    public void setData(ArrayList<String> data) {
        mAllData = data;
    }

    public ArrayList<String> getData() {
        return mAllData;
    }

    public ViewGroup.LayoutParams getChildLayoutParams() {
        return mLayoutParams;
    }

    public void setChildLayoutParams(ViewGroup.LayoutParams p) {
        mLayoutParams = p;
    }

    /**
     * A nonzero resource id wins over the colour; v is cast to TextView, so it must be an item,
     * not a spacer.
     */
    private void setChoosedBackground(View v)
    {
        if (desiredBackground != 0)
            v.setBackgroundResource(desiredBackground);
        else
            v.setBackgroundColor(desiredColor);
        ((TextView)v).setTextColor(desiredChoosedFontColor);
    }
    private void setUnselectedBackground(View v)
    {
        if (unselectedBackground != 0)
            v.setBackgroundResource(unselectedBackground);
        else
            v.setBackgroundColor(unselectedBackgroundColor);
        ((TextView)v).setTextColor(desiredUnselectedFontColor);
    }

    public int getDesiredChoosedFontColor() {
        return desiredChoosedFontColor;
    }

    public void setDesiredChoosedFontColor(int desiredChoosedFontColor) {
        this.desiredChoosedFontColor = desiredChoosedFontColor;
    }

    /**
     * backupColor is used whenever the resource id is 0.
     */
    public void setDesiredBackground(int desiredBackground, int backupColor) {
        this.desiredBackground = desiredBackground;
        this.desiredColor = backupColor;
    }
    public void setUnselectedBackground(int unselectedBackground, int backupColor) {
        this.unselectedBackground = unselectedBackground;
        this.unselectedBackgroundColor = backupColor;
    }
    public void setmTypeface(Typeface mTypeface) {
        this.mTypeface = mTypeface;
    }

    /**
     * Refreshes textMinWidth, then reads the full display size; the context must be an Activity
     * for the window manager lookup.
     */
    private void getRealWH() {
        minTextWidthCreator();
        Display mdisp = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        realWidth = 0;
        realHeight = 0;

        // From API 17 getRealMetrics gives the size; API 14 to 16 look up getRawWidth and
        // getRawHeight by name at run time; older levels use the plain display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            mdisp.getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(mdisp);
                realHeight = (Integer) mGetRawH.invoke(mdisp);
            } catch (Exception e) {
                realWidth = mdisp.getWidth();
                realHeight = mdisp.getHeight();
                Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
            }

        } else {
            realWidth = mdisp.getWidth();
            realHeight = mdisp.getHeight();
        }
    }

    /**
     * Also rebuilds the shared item params, replacing any set through setChildLayoutParams.
     */
    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
        mLayoutParams = new FrameLayout.LayoutParams(textWidth, LayoutParams.MATCH_PARENT);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setDesiredUnselectedFontColor(int desiredUnselectedFontColor) {
        this.desiredUnselectedFontColor = desiredUnselectedFontColor;
    }

    public void setDesiredColor(int desiredColor) {
        this.desiredColor = desiredColor;
    }

    public void setTabMode(boolean tb)
    {
        tabMode = tb;
    }

    /**
     * Margins, like paddings, are read only by the auto build and the auto scroll offset.
     */
    public void setTabMargins(int left,int top,int right,int bottom)
    {
        this.topMargin = top;
        this.leftMargin = left;
        this.rightMargin = right;
        this.bottomMargin = bottom;
    }

    public void setTabPaddings(int left,int top,int right,int bottom)
    {
        this.topPadding = top;
        this.leftPadding = left;
        this.rightPadding = right;
        this.bottomPadding = bottom;
    }

    /**
     * Converts 100 dp to pixels: density 2.0 gives 200, density 2.75 gives 275.
     */
    private void minTextWidthCreator()
    {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        textMinWidth = Math.round(100 * scale);
    }
}
