/*
 * Stand-in for SunDatePicker (com.afkar.sundatepicker), because SunDatePicker is not served by any
 * registry here. Only the members the app calls are written, plus the conversions the stand-in
 * picker needs; the calendar arithmetic is the app's own (com.ixvevik.utils.calendar).
 */
package com.afkar.sundatepicker.tool;

import com.ixvevik.utils.calendar.CivilDate;
import com.ixvevik.utils.calendar.DateConverter;
import com.ixvevik.utils.calendar.PersianDate;

import java.util.Calendar;

/**
 * A date in the Iranian (Jalali) calendar; new JDF() is today.
 */
public class JDF {

    private final int mYear, mMonth, mDay;

    public JDF() {
        this(Calendar.getInstance());
    }

    /**
     * The Iranian date of the calendar's year, month and day.
     */
    public JDF(Calendar calendar) {
        PersianDate date = DateConverter.civilToPersian(new CivilDate(calendar));
        mYear = date.getYear();
        mMonth = date.getMonth();
        mDay = date.getDayOfMonth();
    }

    public int getIranianYear() {
        return mYear;
    }

    /** 1 to 12, 1 = Farvardin. */
    public int getIranianMonth() {
        return mMonth;
    }

    public int getIranianDay() {
        return mDay;
    }

    /** 31 days in months 1-6, 30 in 7-11, 29 in Esfand (30 in a leap year). */
    public static int monthLength(int year, int month) {
        if (month <= 6)
            return 31;
        if (month <= 11)
            return 30;
        return DateConverter.persianToJdn(new PersianDate(year + 1, 1, 1))
                - DateConverter.persianToJdn(new PersianDate(year, 12, 1));
    }

    /**
     * The Gregorian date of an Iranian date as {year, month (1-12), day}.
     */
    public static int[] toGregorian(int year, int month, int day) {
        CivilDate civil = DateConverter.persianToCivil(new PersianDate(year, month, day));
        return new int[]{civil.getYear(), civil.getMonth(), civil.getDayOfMonth()};
    }
}
