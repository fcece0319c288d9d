/*
 * Stand-in for mirko's DateTimePicker (mirko.android.datetimepicker), because that library is not
 * served by any registry here. Only the members the app calls are written; instead of the radial
 * clock this layout holds plain NumberPickers.
 */
package mirko.android.datetimepicker.time;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * The picker view of TimePickerDialog: an hour and a minute wheel, plus an AM/PM wheel in 12-hour
 * mode. TimePickerDialog hands it to OnTimeSetListener.onTimeSet.
 */
public class RadialPickerLayout extends LinearLayout {

    private static final String[] AM_PM = {"ق.ظ", "ب.ظ"};

    private final boolean mIs24HourMode;
    private final NumberPicker mHourPicker, mMinutePicker, mAmPmPicker;

    RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        mIs24HourMode = is24HourMode;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Hours stay on the left, as on a clock, whatever the layout direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(LAYOUT_DIRECTION_LTR);

        mHourPicker = new NumberPicker(context);
        if (is24HourMode) {
            mHourPicker.setMinValue(0);
            mHourPicker.setMaxValue(23);
            mHourPicker.setValue(hourOfDay);
        } else {
            mHourPicker.setMinValue(1);
            mHourPicker.setMaxValue(12);
            mHourPicker.setValue(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
        }
        mHourPicker.setFormatter(TWO_DIGITS);

        TextView colon = new TextView(context);
        colon.setText(":");
        colon.setTextSize(24);

        mMinutePicker = new NumberPicker(context);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setValue(minute);
        mMinutePicker.setFormatter(TWO_DIGITS);

        addView(mHourPicker);
        addView(colon);
        addView(mMinutePicker);

        if (is24HourMode) {
            mAmPmPicker = null;
        } else {
            mAmPmPicker = new NumberPicker(context);
            mAmPmPicker.setMinValue(0);
            mAmPmPicker.setMaxValue(1);
            mAmPmPicker.setDisplayedValues(AM_PM);
            mAmPmPicker.setValue(hourOfDay >= 12 ? 1 : 0);
            addView(mAmPmPicker);
        }
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof NumberPicker)
                ((NumberPicker) getChildAt(i)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return value < 10 ? "0" + value : String.valueOf(value);
        }
    };

    /** 0-23. */
    int getHours() {
        if (mIs24HourMode)
            return mHourPicker.getValue();
        return mHourPicker.getValue() % 12 + (mAmPmPicker.getValue() == 1 ? 12 : 0);
    }

    int getMinutes() {
        return mMinutePicker.getValue();
    }

    void setTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTypeface(typeface);
            } else if (getChildAt(i) instanceof ViewGroup) {
                ViewGroup picker = (ViewGroup) getChildAt(i);
                for (int j = 0; j < picker.getChildCount(); j++)
                    if (picker.getChildAt(j) instanceof EditText)
                        ((EditText) picker.getChildAt(j)).setTypeface(typeface);
            }
        }
    }
}
