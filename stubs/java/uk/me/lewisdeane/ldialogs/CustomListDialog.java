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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A dialog with a title and a list of the builder's items. Picking an item calls the
 * ListClickListener and closes the dialog. The caller may put its own adapter or item-click
 * listener on getListView().
 */
public class CustomListDialog extends BaseDialog {

    public interface ListClickListener {
        void onListItemSelected(int position, String[] items, String selectedItem);
    }

    private final String[] mItems;
    private final ListView mListView;
    private ListClickListener mListClickListener;

    private CustomListDialog(Builder builder) {
        super(builder.mContext, builder.mTitle, builder.mStyle);
        mItems = builder.mItems != null ? builder.mItems : new String[0];

        mListView = new ListView(getContext());
        mListView.setAdapter(new ItemAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListClickListener != null)
                    mListClickListener.onListItemSelected(position, mItems,
                            position < mItems.length ? mItems[position] : null);
                dismiss();
            }
        });
        mRoot.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(mRoot);
    }

    public ListView getListView() {
        return mListView;
    }

    public void setListClickListener(ListClickListener listener) {
        mListClickListener = listener;
    }

    /**
     * One text row per item, in the dialog's typeface and colours; a null item shows as an empty
     * row.
     */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                row.setPadding(dp(20), dp(12), dp(20), dp(12));
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, mStyle.contentTextSize);
                row.setTextColor(mStyle.contentColor != null ? mStyle.contentColor
                        : (mStyle.darkTheme ? DARK_CONTENT : LIGHT_CONTENT));
                row.setGravity(gravityOf(mStyle.contentAlignment) | Gravity.CENTER_VERTICAL);
                applyTypeface(row);
            }
            row.setText(mItems[position] != null ? mItems[position] : "");
            return row;
        }
    }

    public static class Builder {
        private final Context mContext;
        private final CharSequence mTitle;
        private final String[] mItems;
        private final Style mStyle = new Style();

        public Builder(Context context, CharSequence title, String[] items) {
            mContext = context;
            mTitle = title;
            mItems = items;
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

        public Builder titleColor(int color) {
            mStyle.titleColor = color;
            return this;
        }

        /** In sp. */
        public Builder titleTextSize(int size) {
            mStyle.titleTextSize = size;
            return this;
        }

        public CustomListDialog build() {
            return new CustomListDialog(this);
        }
    }
}
