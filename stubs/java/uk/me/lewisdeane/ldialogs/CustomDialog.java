/*
 * Stand-in for L-Dialogs (uk.me.lewisdeane.ldialogs), because L-Dialogs is not served by any
 * registry here. Only the members the app calls are written.
 */
package uk.me.lewisdeane.ldialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog with a title, an optional content text, an optional custom view and up to two buttons.
 * With a ClickListener set, the buttons only call it and the listener decides whether to close the
 * dialog; without one, either button closes it.
 */
public class CustomDialog extends BaseDialog {

    public interface ClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    private final TextView mContent;
    private final FrameLayout mCustomViewHolder;
    private final LinearLayout mButtons;
    private final TextView mPositive, mNegative;
    private ClickListener mClickListener;

    private CustomDialog(Builder builder) {
        super(builder.mContext, builder.mTitle, builder.mStyle);
        Style style = builder.mStyle;
        int buttonColor = style.positiveColor != null ? style.positiveColor : DEFAULT_BUTTON;

        if (builder.mCompleteView) {
            // Complete layout: the title sits on a coloured band across the top and the dialog is
            // as wide as the window allows.
            mTitle.setBackgroundColor(buttonColor);
            mTitle.setPadding(dp(20), dp(16), dp(20), dp(16));
        }

        // The body scrolls, so a long content text stays readable and the buttons stay visible.
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(20), builder.mCompleteView ? dp(12) : 0, dp(20), 0);
        scroll.addView(body, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mContent = new TextView(getContext());
        mContent.setText(builder.mContent);
        mContent.setTextColor(style.contentColor != null ? style.contentColor
                : (style.darkTheme ? DARK_CONTENT : LIGHT_CONTENT));
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.contentTextSize);
        mContent.setGravity(gravityOf(style.contentAlignment));
        applyTypeface(mContent);
        if (builder.mContent == null || builder.mContent.length() == 0)
            mContent.setVisibility(View.GONE);
        body.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mCustomViewHolder = new FrameLayout(getContext());
        mCustomViewHolder.setVisibility(View.GONE);
        body.addView(mCustomViewHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mRoot.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mButtons = new LinearLayout(getContext());
        mButtons.setOrientation(LinearLayout.HORIZONTAL);
        // END follows the layout direction, so the buttons sit on the left in right-to-left mode.
        mButtons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mButtons.setPadding(dp(12), dp(8), dp(12), 0);

        mNegative = makeButton(builder.mNegativeText,
                style.negativeColor != null ? style.negativeColor : buttonColor);
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null)
                    mClickListener.onCancelClick();
                else
                    dismiss();
            }
        });
        if (builder.mNegativeText == null || builder.mNegativeText.length() == 0)
            mNegative.setVisibility(View.GONE);
        mButtons.addView(mNegative);

        mPositive = makeButton(builder.mPositiveText, buttonColor);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null)
                    mClickListener.onConfirmClick();
                else
                    dismiss();
            }
        });
        if (builder.mPositiveText == null || builder.mPositiveText.length() == 0)
            mPositive.setVisibility(View.GONE);
        mButtons.addView(mPositive);

        mRoot.addView(mButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(mRoot);
        if (builder.mCompleteView)
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the view under the content text, in place of any earlier custom view. Its views can
     * then be found with findViewById on the dialog.
     */
    public void setCustomView(View view) {
        mCustomViewHolder.removeAllViews();
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        mCustomViewHolder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mCustomViewHolder.setVisibility(View.VISIBLE);
    }

    public void HideButtons() {
        mButtons.setVisibility(View.GONE);
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public static class Builder {
        private final Context mContext;
        private final CharSequence mTitle, mPositiveText;
        private final Style mStyle = new Style();
        private CharSequence mContent, mNegativeText;
        private boolean mCompleteView;

        public Builder(Context context, CharSequence title, CharSequence positiveText) {
            mContext = context;
            mTitle = title;
            mPositiveText = positiveText;
        }

        public Builder darkTheme(boolean dark) {
            mStyle.darkTheme = dark;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            mStyle.typeface = typeface;
            return this;
        }

        public Builder rightToLeft(boolean rightToLeft) {
            mStyle.rightToLeft = rightToLeft;
            return this;
        }

        /**
         * True shows the complete layout: the title on a coloured band (the positive colour) and
         * the dialog as wide as the window.
         */
        public Builder setCustomCompleteViewShow(boolean show) {
            mCompleteView = show;
            return this;
        }

        public Builder titleColor(int color) {
            mStyle.titleColor = color;
            return this;
        }

        public Builder contentColor(int color) {
            mStyle.contentColor = color;
            return this;
        }

        public Builder positiveColor(int color) {
            mStyle.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            mStyle.negativeColor = color;
            return this;
        }

        /** In sp. */
        public Builder titleTextSize(int size) {
            mStyle.titleTextSize = size;
            return this;
        }

        /** In sp. */
        public Builder contentTextSize(int size) {
            mStyle.contentTextSize = size;
            return this;
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            mNegativeText = text;
            return this;
        }

        public Builder titleAlignment(Alignment alignment) {
            mStyle.titleAlignment = alignment;
            return this;
        }

        public Builder contentAlignment(Alignment alignment) {
            mStyle.contentAlignment = alignment;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
