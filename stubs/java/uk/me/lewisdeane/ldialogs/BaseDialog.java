/*
 * Stand-in for L-Dialogs (uk.me.lewisdeane.ldialogs), because L-Dialogs is not served by any
 * registry here. Only the members the app calls are written; the views are made in code, so no
 * library resources are needed.
 */
package uk.me.lewisdeane.ldialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Common part of CustomDialog and CustomListDialog: a dialog without a window title whose content
 * is a vertical layout that starts with the title given to the builder.
 */
public abstract class BaseDialog extends Dialog {

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    static final int LIGHT_BACKGROUND = Color.WHITE;
    static final int DARK_BACKGROUND = 0xff303030;
    static final int LIGHT_TITLE = 0xff212121;
    static final int DARK_TITLE = Color.WHITE;
    static final int LIGHT_CONTENT = 0xff616161;
    static final int DARK_CONTENT = 0xffcfcfcf;
    static final int DEFAULT_BUTTON = 0xff00897b;

    /**
     * What the builders collect. A null colour or alignment means the theme default.
     */
    static class Style {
        boolean darkTheme;
        Typeface typeface;
        boolean rightToLeft;
        Integer titleColor, contentColor, positiveColor, negativeColor;
        int titleTextSize = 20, contentTextSize = 16;
        Alignment titleAlignment, contentAlignment;
    }

    final Style mStyle;
    final LinearLayout mRoot;
    final TextView mTitle;

    BaseDialog(Context context, CharSequence title, Style style) {
        super(context, style.darkTheme ? android.R.style.Theme_DeviceDefault_Dialog_NoActionBar
                : android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mStyle = style;

        mRoot = new LinearLayout(getContext());
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(style.darkTheme ? DARK_BACKGROUND : LIGHT_BACKGROUND);
        mRoot.setPadding(0, 0, 0, dp(8));
        if (style.rightToLeft && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mRoot.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        mTitle = new TextView(getContext());
        mTitle.setText(title);
        mTitle.setTextColor(style.titleColor != null ? style.titleColor
                : (style.darkTheme ? DARK_TITLE : LIGHT_TITLE));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.titleTextSize);
        mTitle.setGravity(gravityOf(style.titleAlignment) | Gravity.CENTER_VERTICAL);
        mTitle.setPadding(dp(20), dp(16), dp(20), dp(12));
        applyTypeface(mTitle);
        if (title == null || title.length() == 0)
            mTitle.setVisibility(View.GONE);
        mRoot.addView(mTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    void applyTypeface(TextView view) {
        if (mStyle.typeface != null)
            view.setTypeface(mStyle.typeface);
    }

    /**
     * Absolute gravity for an alignment; without one, text starts on the reading side.
     */
    int gravityOf(Alignment alignment) {
        if (alignment == null)
            return mStyle.rightToLeft ? Gravity.RIGHT : Gravity.LEFT;
        switch (alignment) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            case RIGHT:
                return Gravity.RIGHT;
            default:
                return Gravity.LEFT;
        }
    }

    /**
     * A flat text button in the dialog's typeface.
     */
    TextView makeButton(CharSequence text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(dp(64));
        button.setPadding(dp(12), dp(10), dp(12), dp(10));
        button.setClickable(true);
        button.setFocusable(true);
        TypedValue background = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)
                && background.resourceId != 0)
            button.setBackgroundResource(background.resourceId);
        applyTypeface(button);
        return button;
    }
}
