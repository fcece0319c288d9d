/*
 * Builds one menu item row: a rounded white label beside a coloured circle made by circleHelper,
 * both hidden at first. The row's tag packs the title, position and data tag so a shared click
 * handler can recover them. Fixed layout params size the circle to height and right-align the row
 * in its vertical parent.
 */
package net.zenroria.todayinthecity.customClass.materialDesignCircle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Each child is a horizontal row with the label at index 0 and the circle at index 1.
 * ixvevikMaterialDesign casts by those positions.
 */
public class subChildMaker {
    // make custom LinearLayout for subChild Without AutoLayout

    Context mContext;
    /**
     * Side in pixels of the item circle and the fixed height of each row.
     */
    int height;
    circleHelper cHelper;
    /**
     * Half the space left between the label and the circle.
     */
    int childGap;
    int padding;

    /**
     * initialize class
     *
     * @param context Context
     * @param height  int
     * @param gap     int
     * @param pad     int
     */
    public subChildMaker(Context context, int height, int gap, int pad) {
        mContext = context;
        this.height = height;
        cHelper = new circleHelper(mContext);
        childGap = gap;
        padding = pad;
    }

    /**
     * generate material circle child from data object
     *
     * @param data  materialCircleChild
     * @param index int
     * @return LinearLayout
     */
    @SuppressWarnings("deprecation")
    public LinearLayout make(final materialCircleChild data, int index) {
        LinearLayout mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView mText = new TextView(mContext);
        mText.setText(data.getTitle());
        mText.setTextColor(Color.BLACK);
        GradientDrawable shape = new GradientDrawable();
        // Label background: white rounded rectangle with an 8 px corner radius and a 1 px grey
        // border.
        shape.setCornerRadius(8);
        shape.setColor(Color.WHITE);
        shape.setStroke(1, Color.parseColor("#999999"));
        mText.setBackgroundDrawable(shape);
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(5, 2, 5, 2);
        ImageView pic = cHelper.makeCircle(data.getIcon(), height, data.getColor());
        pic.setLayoutParams(layoutParamsImage());
        pic.setPadding(padding, padding, padding, padding);
        mText.setLayoutParams(layoutParamsText());
        mLayout.addView(mText);
        mLayout.addView(pic);
        // Both stay GONE until the menu's opening animation reveals them.
        pic.setVisibility(View.GONE);
        mText.setVisibility(View.GONE);

        mLayout.setLayoutParams(layoutParamsMain());
        // With title "Map", index 2 and tag "a", the row tag reads "Map--2--a".
        mLayout.setTag(data.getTitle() + "--" + index + "--" + data.getTag());
        return mLayout;
    }

    protected LinearLayout.LayoutParams layoutParamsText() {
        LinearLayout.LayoutParams mL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mL.gravity = Gravity.CENTER;
        return mL;
    }

    protected LinearLayout.LayoutParams layoutParamsMain() {
        LinearLayout.LayoutParams mL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        mL.weight = 0;
        // RIGHT gravity lines every row's circle up against the right edge, whatever the label's
        // width.
        mL.gravity = Gravity.RIGHT;
        return mL;
    }

    protected LinearLayout.LayoutParams layoutParamsImage() {
        LinearLayout.LayoutParams mL = new LinearLayout.LayoutParams(height, height);
        // A left margin of twice the gap separates label and circle, for example 40 px for a gap
        // of 20; 5 px is left below the circle.
        mL.setMargins(childGap * 2, 0, 0, 5);
        return mL;
    }
}
