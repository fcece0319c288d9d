/*
 * Stand-in for mirko's DateTimePicker (mirko.android.datetimepicker), because that library is not
 * served by any registry here. Only the members the app calls are written.
 */
package mirko.android.datetimepicker.time;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A time picker dialog: hour and minute wheels and an OK button that hands the picked hour (0-23)
 * and minute to the listener.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final int ACCENT = 0xff00897b;
    private static final String STATE_TIME = "timepicker:time";

    private OnTimeSetListener mListener;
    private int mHourOfDay, mMinute;
    private boolean mIs24HourMode = true;
    private Typeface mTypeface;
    private RadialPickerLayout mPicker;

    /** Use newInstance; this one is for the fragment manager. */
    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
                                               boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mListener = listener;
        dialog.mHourOfDay = Math.max(0, Math.min(23, hourOfDay));
        dialog.mMinute = Math.max(0, Math.min(59, minute));
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getIntArray(STATE_TIME) != null) {
            int[] time = savedInstanceState.getIntArray(STATE_TIME);
            mHourOfDay = time[0];
            mMinute = time[1];
            mIs24HourMode = time[2] == 1;
        }
        if (mListener == null && getActivity() instanceof OnTimeSetListener)
            mListener = (OnTimeSetListener) getActivity();

        float density = getActivity().getResources().getDisplayMetrics().density;
        int pad = Math.round(12 * density);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        mPicker = new RadialPickerLayout(getActivity(), mHourOfDay, mMinute, mIs24HourMode);
        if (mTypeface != null)
            mPicker.setTypeface(mTypeface);
        root.addView(mPicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView ok = new TextView(getActivity());
        ok.setText("تایید");
        ok.setTextColor(ACCENT);
        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ok.setGravity(Gravity.CENTER);
        ok.setPadding(pad, pad, pad, pad);
        ok.setClickable(true);
        if (mTypeface != null)
            ok.setTypeface(mTypeface);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHourOfDay = mPicker.getHours();
                mMinute = mPicker.getMinutes();
                if (mListener != null)
                    mListener.onTimeSet(mPicker, mHourOfDay, mMinute);
                dismiss();
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPicker != null)
            outState.putIntArray(STATE_TIME, new int[]{mPicker.getHours(), mPicker.getMinutes(),
                    mIs24HourMode ? 1 : 0});
    }
}
