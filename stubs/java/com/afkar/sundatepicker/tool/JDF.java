/*
 * Stand-in for SunDatePicker (com.afkar.sundatepicker), because SunDatePicker is not served by any
 * registry here. Only the members the app calls are written, plus the conversions the stand-in
 * picker needs.
 */
package com.afkar.sundatepicker.tool;

import java.util.Calendar;

/**
 * A date in the Iranian (Jalali) calendar; new JDF() is today.
 *
 * Leap years follow the 33-year rule (year mod 33 in {1, 5, 9, 13, 17, 22, 26, 30}), counted from
 * 1 Farvardin 1354 = 21 March 1975. That matches the official calendar over the years this app
 * deals with (roughly 1210 to 1500).
 */
public class JDF {

    private static final int[] LEAP_REMAINDERS = {1, 5, 9, 13, 17, 22, 26, 30};
    private static final int ANCHOR_YEAR = 1354;
    /** Days from 1970-01-01 to 1975-03-21 (1 Farvardin 1354). */
    private static final long ANCHOR_EPOCH_DAY = epochDayOfGregorian(1975, 3, 21);

    private final int mYear, mMonth, mDay;

    public JDF() {
        this(Calendar.getInstance());
    }

    /**
     * The Iranian date of the calendar's year, month and day.
     */
    public JDF(Calendar calendar) {
        int[] ymd = fromEpochDay(epochDayOfGregorian(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        mYear = ymd[0];
        mMonth = ymd[1];
        mDay = ymd[2];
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

    private static boolean isLeapYear(int year) {
        int r = floorMod(year, 33);
        for (int leap : LEAP_REMAINDERS)
            if (leap == r)
                return true;
        return false;
    }

    /** 31 days in months 1-6, 30 in 7-11, 29 in Esfand (30 in a leap year). */
    public static int monthLength(int year, int month) {
        if (month <= 6)
            return 31;
        if (month <= 11)
            return 30;
        return isLeapYear(year) ? 30 : 29;
    }

    /**
     * The Gregorian date of an Iranian date as {year, month (1-12), day}.
     */
    public static int[] toGregorian(int year, int month, int day) {
        return gregorianOfEpochDay(toEpochDay(year, month, day));
    }

    /** Days since 1970-01-01 of an Iranian date. */
    static long toEpochDay(int year, int month, int day) {
        int dayOfYear = (month <= 6 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1;
        return ANCHOR_EPOCH_DAY + startOfYear(year) + dayOfYear;
    }

    static int[] fromEpochDay(long epochDay) {
        long days = epochDay - ANCHOR_EPOCH_DAY;
        int year = ANCHOR_YEAR + (int) Math.floor(days / 365.2424);
        while (startOfYear(year + 1) <= days)
            year++;
        while (startOfYear(year) > days)
            year--;
        int dayOfYear = (int) (days - startOfYear(year));
        int month, day;
        if (dayOfYear < 186) {
            month = dayOfYear / 31 + 1;
            day = dayOfYear % 31 + 1;
        } else {
            month = (dayOfYear - 186) / 30 + 7;
            day = (dayOfYear - 186) % 30 + 1;
        }
        return new int[]{year, month, day};
    }

    /** Days from 1 Farvardin of ANCHOR_YEAR to 1 Farvardin of the year. */
    private static long startOfYear(int year) {
        return 365L * (year - ANCHOR_YEAR) + leapYearsBefore(year) - leapYearsBefore(ANCHOR_YEAR);
    }

    /** Count of leap years among 0 .. year-1 (negative for years below 0, which is fine here). */
    private static long leapYearsBefore(int year) {
        long count = 8L * floorDiv(year, 33);
        int r = floorMod(year, 33);
        for (int leap : LEAP_REMAINDERS)
            if (leap < r)
                count++;
        return count;
    }

    /** Days since 1970-01-01 of a proleptic Gregorian date (month 1-12). */
    static long epochDayOfGregorian(int year, int month, int day) {
        // Counting years from March makes the leap day the last day of the year.
        long y = month <= 2 ? year - 1 : year;
        long era = floorDiv(y, 400);
        long yearOfEra = y - era * 400;
        long dayOfYear = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        return era * 146097 + dayOfEra - 719468;
    }

    static int[] gregorianOfEpochDay(long epochDay) {
        long z = epochDay + 719468;
        long era = floorDiv(z, 146097);
        long dayOfEra = z - era * 146097;
        long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        long mp = (5 * dayOfYear + 2) / 153;
        int day = (int) (dayOfYear - (153 * mp + 2) / 5 + 1);
        int month = (int) (mp < 10 ? mp + 3 : mp - 9);
        int year = (int) (yearOfEra + era * 400 + (month <= 2 ? 1 : 0));
        return new int[]{year, month, day};
    }

    private static long floorDiv(long a, long b) {
        long q = a / b;
        return (a % b != 0 && ((a < 0) != (b < 0))) ? q - 1 : q;
    }

    private static int floorMod(int a, int b) {
        int m = a % b;
        return m < 0 ? m + b : m;
    }
}
