/*
 * Stand-in for SunDatePicker (com.afkar.sundatepicker), because SunDatePicker is not served by any
 * registry here. Only the members the app calls are written; the picker is made in code from
 * three NumberPickers.
 */
package com.afkar.sundatepicker;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afkar.sundatepicker.tool.JDF;

import java.util.Calendar;

/**
 * A Persian (Jalali) date picker dialog. On OK the listener gets the id given to newInstance, the
 * picked date as a Gregorian Calendar (keeping the current time of day), and the picked Jalali
 * year, month (1-12) and day.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(int id, Calendar calendar, int year, int month, int day);
    }

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int DEFAULT_COLOR = 0xff00897b;
    private static final int DEFAULT_YEARS_AROUND_TODAY = 100;
    private static final String STATE_DATE = "sundatepicker:date";

    private OnDateSetListener mListener;
    private int mId;
    private boolean mVibrate;
    private Typeface mTypeface;
    private int mMainColor = DEFAULT_COLOR;
    private int mYear, mMonth, mDay;
    private int mMinYear, mMaxYear;

    private NumberPicker mYearPicker, mMonthPicker, mDayPicker;
    private TextView mHeader;

    /** Use newInstance; this one is for the fragment manager. */
    public DatePickerDialog() {
        JDF today = new JDF();
        mYear = today.getIranianYear();
        mMonth = today.getIranianMonth();
        mDay = today.getIranianDay();
        mMinYear = mYear - DEFAULT_YEARS_AROUND_TODAY;
        mMaxYear = mYear + DEFAULT_YEARS_AROUND_TODAY;
    }

    /**
     * @param id      handed back as the first argument of onDateSet
     * @param vibrate give haptic feedback when a wheel changes
     */
    public static DatePickerDialog newInstance(OnDateSetListener listener, int id, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mListener = listener;
        dialog.mId = id;
        dialog.mVibrate = vibrate;
        return dialog;
    }

    public void setTypeFace(Typeface typeface) {
        mTypeface = typeface;
    }

    /** A Jalali date; month 1-12. */
    public void setInitialDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    /** A Gregorian date, shown as its Jalali date. */
    public void setInitialDate(Calendar calendar) {
        JDF jdf = new JDF(calendar);
        setInitialDate(jdf.getIranianYear(), jdf.getIranianMonth(), jdf.getIranianDay());
    }

    /** Colour of the header band and the buttons. */
    public void setMainColor(int color) {
        mMainColor = color;
    }

    /** Jalali years, both ends included. */
    public void setYearRange(int minYear, int maxYear) {
        mMinYear = Math.min(minYear, maxYear);
        mMaxYear = Math.max(minYear, maxYear);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getIntArray(STATE_DATE) != null) {
            int[] date = savedInstanceState.getIntArray(STATE_DATE);
            setInitialDate(date[0], date[1], date[2]);
        }
        if (mListener == null && getActivity() instanceof OnDateSetListener)
            mListener = (OnDateSetListener) getActivity();

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(buildView());
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mYearPicker != null)
            outState.putIntArray(STATE_DATE, new int[]{mYearPicker.getValue(), mMonthPicker.getValue(),
                    mDayPicker.getValue()});
    }

    private View buildView() {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        mHeader = new TextView(getActivity());
        mHeader.setBackgroundColor(mMainColor);
        mHeader.setTextColor(Color.WHITE);
        mHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(dp(16), dp(16), dp(16), dp(16));
        applyTypeface(mHeader);
        root.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Read right to left: day, month, year.
        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(dp(8), dp(8), dp(8), dp(8));

        int year = Math.max(mMinYear, Math.min(mMaxYear, mYear));
        int month = Math.max(1, Math.min(12, mMonth));

        mDayPicker = new NumberPicker(getActivity());
        mDayPicker.setMinValue(1);
        mDayPicker.setMaxValue(JDF.monthLength(year, month));
        mDayPicker.setValue(Math.max(1, Math.min(mDayPicker.getMaxValue(), mDay)));

        mMonthPicker = new NumberPicker(getActivity());
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        mMonthPicker.setDisplayedValues(MONTH_NAMES);
        mMonthPicker.setValue(month);

        mYearPicker = new NumberPicker(getActivity());
        mYearPicker.setMinValue(mMinYear);
        mYearPicker.setMaxValue(mMaxYear);
        mYearPicker.setWrapSelectorWheel(false);
        mYearPicker.setValue(year);

        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mVibrate)
                    picker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                fitDayToMonth();
                updateHeader();
            }
        };
        for (NumberPicker picker : new NumberPicker[]{mDayPicker, mMonthPicker, mYearPicker}) {
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(onChange);
            applyTypeface(picker);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(dp(4), 0, dp(4), 0);
            wheels.addView(picker, lp);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        buttons.setPadding(dp(8), 0, dp(8), dp(8));
        TextView ok = makeButton("تایید");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
                dismiss();
            }
        });
        TextView cancel = makeButton("انصراف");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(ok);
        buttons.addView(cancel);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        updateHeader();
        return root;
    }

    /** Keeps the day within the length of the chosen month (Esfand has 29 or 30 days). */
    private void fitDayToMonth() {
        int length = JDF.monthLength(mYearPicker.getValue(), mMonthPicker.getValue());
        if (mDayPicker.getMaxValue() != length) {
            int day = Math.min(mDayPicker.getValue(), length);
            mDayPicker.setMaxValue(length);
            mDayPicker.setValue(day);
        }
    }

    private void updateHeader() {
        mHeader.setText(mDayPicker.getValue() + " " + MONTH_NAMES[mMonthPicker.getValue() - 1] + " "
                + mYearPicker.getValue());
    }

    private void deliver() {
        mYear = mYearPicker.getValue();
        mMonth = mMonthPicker.getValue();
        mDay = mDayPicker.getValue();
        if (mListener == null)
            return;
        int[] gregorian = JDF.toGregorian(mYear, mMonth, mDay);
        Calendar calendar = Calendar.getInstance();
        calendar.set(gregorian[0], gregorian[1] - 1, gregorian[2]);
        mListener.onDateSet(mId, calendar, mYear, mMonth, mDay);
    }

    private TextView makeButton(String text) {
        TextView button = new TextView(getActivity());
        button.setText(text);
        button.setTextColor(mMainColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(dp(64));
        button.setPadding(dp(12), dp(10), dp(12), dp(10));
        button.setClickable(true);
        applyTypeface(button);
        return button;
    }

    /** Sets the typeface on a text view, or on the text field inside a NumberPicker. */
    private void applyTypeface(View view) {
        if (mTypeface == null)
            return;
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(mTypeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                if (group.getChildAt(i) instanceof EditText)
                    ((EditText) group.getChildAt(i)).setTypeface(mTypeface);
        }
    }

    private int dp(int value) {
        return Math.round(value * getActivity().getResources().getDisplayMetrics().density);
    }
}
