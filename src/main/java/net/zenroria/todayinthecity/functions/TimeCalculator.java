/*
 * Turns the clock into display strings: the age of a millisecond timestamp with Persian past or
 * future wording, a shifted seconds timestamp, yyyy-MM-dd Gregorian dates for today, tomorrow and
 * fixed JDF weekdays, a week number and an HH:mm:ss clock. Each date method builds a fresh JDF for
 * now, moves it by a day count worked out from getDayOfWeek, and formats year, month and day
 * through timeFixer. No state is shared between calls except the log tag.
 */
package net.zenroria.todayinthecity.functions;

import android.util.Log;

import com.ixvevik.utils.persian.JDF;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * All of Time and Date manager codes are inside this class.
 *
 */
public class TimeCalculator {
    /**
     * Tag for the Log.d output of TimeDifference and CurrentUTCtimestamp.
     */
    private final static String TAG = "TIMECalculator";

    /**
     * Return Time Difference from now in Hour, minute, seconds, days or months, years Format
     *
     * @param PastMilisecond          Time In Milliseconds that we want calculate its time difference with now time.
     * @param Show_Sc_Min_Hr_AtTheEnd Show complete Time Difference in String format? YES:NO?
     * @return Time Difference in String format
     */
    public static String TimeDifference(long PastMilisecond, boolean Show_Sc_Min_Hr_AtTheEnd) {

        long Current = System.currentTimeMillis();
        // Whole seconds between now and the given time, truncated by long division. The value is
        // positive for past times and negative for future ones, and the first branch flips a
        // negative value before picking a unit.
        long Dif = (Current - PastMilisecond) / 1000;
        String formattedDate = "";
        Log.d(TAG, "Current= " + (Current) + " newsTime= " + PastMilisecond + " Dif=" + Dif);

        if (Dif < 0) {
            Dif = -Dif;
            // Units are chosen by thresholds on whole seconds, with a month taken as 30 days and a
            // year as 12 such months (360 days). Every count is integer division, so 119 seconds
            // gives 1 minute and 359 days gives 11 months. With the flag false, only the bare
            // number is returned, with no unit or direction word.
            if (Dif < 60) {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? formattedDate + String.valueOf(Math.round(Dif) + " ثانیه دیگر") : String.valueOf((Math.round(Dif)));
            } else if (Dif < 3600) {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? formattedDate + String.valueOf((Math.round(Dif / (60))) + " دقیقه دیگر") : String.valueOf((Math.round(Dif / (60))));
            } else if (Dif < (60 * 60 * 24)) {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? formattedDate + String.valueOf((Math.round(Dif / (60 * 60))) + " ساعت دیگر") : String.valueOf((Math.round(Dif / (60 * 60))));
            } else if (Dif < (60 * 60 * 24 * 30)) {
                // Only the future day case adds an hour part. It divides the seconds left after
                // whole days by 3600 and shows 0 as 1. For example, 90000 seconds gives 1 day and
                // 1 hour, and 86500 seconds also gives 1 day and 1 hour, because its remainder of
                // 100 seconds is 0 hours.
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? (String.valueOf((Math.round(Dif / (60 * 60 * 24))) + " روز و " + (Math.round((Math.round(Dif % (60 * 60 * 24))) / (60 * 60)) == 0 ? 1 : Math.round((Math.round(Dif % (60 * 60 * 24))) / (60 * 60)))) + " ساعت " + "دیگر") : String.valueOf((Math.round(Dif / (60 * 60 * 24))));
            } else if (Dif < (60 * 60 * 24 * 30 * 12)) {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? (String.valueOf(Math.round(Dif / (60 * 60 * 24 * 30))) + " ماه " + "دیگر") : String.valueOf((Math.round(Dif / (60 * 60 * 24 * 30))));
            } else {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? (String.valueOf((Math.round(Dif / (60 * 60 * 24 * 30 * 12))) + " سال " + "دیگر")) : String.valueOf((Math.round(Dif / (60 * 60 * 24 * 30 * 12))));
            }
        } else {
            // Past times use the same thresholds with a different trailing word and no hour part
            // for days. A difference of exactly 0 seconds falls in this branch.
            if (Dif < 60) {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? String.valueOf((Math.round(Dif) + " ثانیه پیش")) : String.valueOf((Math.round(Dif)));
            } else if (Dif < 3600) {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? String.valueOf(((Math.round(Dif / 60))) + " دقیقه پیش") : String.valueOf((Math.round(Dif / (60))));
            } else if (Dif < (60 * 60 * 24)) {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? String.valueOf((Math.round(Dif / (60 * 60)))) + " ساعت پیش" : String.valueOf((Math.round(Dif / (60 * 60))));
            } else if (Dif < (60 * 60 * 24 * 30)) {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? String.valueOf((Math.round(Dif / (60 * 60 * 24)))) + " روز پیش" : String.valueOf((Math.round(Dif / (60 * 60 * 24))));
            } else if (Dif < (60 * 60 * 24 * 30 * 12)) {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? String.valueOf((Math.round(Dif / (60 * 60 * 24 * 30)))) + " ماه پیش" : String.valueOf((Math.round(Dif / (60 * 60 * 24 * 30))));
            } else {
                formattedDate = Show_Sc_Min_Hr_AtTheEnd ? String.valueOf((Math.round(Dif / (60 * 60 * 24 * 30 * 12)))) + " سال پیش" : String.valueOf((Math.round(Dif / (60 * 60 * 24 * 30 * 12))));
            }
        }

        return formattedDate;
    }

    /**
     * Returns whole seconds of System.currentTimeMillis() plus the zone's raw offset plus 3716000
     * ms, so the value is shifted away from plain epoch seconds. getRawOffset leaves out daylight
     * saving time. The division by 1000 is long division done before Math.round, so any fraction
     * is dropped.
     */
    public static long CurrentUTCtimestamp() {
        int gmtOffset = TimeZone.getDefault().getRawOffset(); // in milliseconds

        Log.d(TAG, "gmtOffset= " + gmtOffset);
        // local time plus a fixed offset, in seconds
        long time = Math.round((System.currentTimeMillis() + gmtOffset + 3716000) / 1000);
        return time;
    }

    /**
     * Today's Gregorian date as year-month-day, with month and day padded to two digits: month 3,
     * day 2 gives -03-02 after the year.
     */
    public String getTodayInEnglish() {
        JDF mJdf = new JDF();
        String today = mJdf.getGregorianYear() + "-"
                + timeFixer(mJdf.getGregorianMonth()) + "-"
                + timeFixer(mJdf.getGregorianDay());

        return today;
    }

    public String getTomorrowInEnglish() {
        JDF mJdf = new JDF();
        // Moves the JDF date one day forward before its Gregorian fields are read.
        mJdf.nextDay();
        String tomorrow = mJdf.getGregorianYear() + "-"
                + timeFixer(mJdf.getGregorianMonth()) + "-"
                + timeFixer(mJdf.getGregorianDay());

        return tomorrow;
    }

    public String getWeekendInEnglish() {
        JDF mJdf = new JDF();
        int dayBefore = 0;
        // Counts the days forward to the next date whose JDF day-of-week is 5. Days 0 to 4 need 5
        // - d, so day 2 gives 3. Days 5 and 6 need 12 - d, so day 5 goes a full week ahead (7) and
        // day 6 goes 6. Any other value leaves the count at 0.
        switch (mJdf.getDayOfWeek()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                dayBefore = 5 - mJdf.getDayOfWeek();
                break;
            case 5:
            case 6:
                dayBefore = 12 - mJdf.getDayOfWeek();
                break;
        }

        mJdf.nextDay(dayBefore);
        String weekend = mJdf.getGregorianYear() + "-"
                + timeFixer(mJdf.getGregorianMonth()) + "-"
                + timeFixer(mJdf.getGregorianDay());

        return weekend;
    }

    public String getFridayInEnglish() {
        JDF mJdf = new JDF();
        int dayBefore = 0;
        switch (mJdf.getDayOfWeek()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                dayBefore = 5 - mJdf.getDayOfWeek();
                break;
            case 5:
            case 6:
                dayBefore = 12 - mJdf.getDayOfWeek();
                break;
        }
        // Subtracting one moves the weekday-5 target to the day before it, weekday 4. Today at 4
        // gives 0 (today), 5 gives 6, and 6 gives 5.
        dayBefore--;

        mJdf.nextDay(dayBefore);
        String weekend = mJdf.getGregorianYear() + "-"
                + timeFixer(mJdf.getGregorianMonth()) + "-"
                + timeFixer(mJdf.getGregorianDay());

        return weekend;
    }

    /**
     * True when the Calendar's DAY_OF_WEEK is Saturday; getWeekNumber uses it to pick its
     * adjustment.
     */
    private boolean isSaturday(Calendar mCal) {
        if (mCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return true;
        } else {
            return false;
        }
    }

    public String getStartOfWeekInEnglish() {
        JDF mJdf = new JDF();
        // Steps back to the most recent date whose JDF day-of-week is 5, today included. (d + 2) %
        // 7 is 0 for d = 5, 1 for d = 6, and 2 to 6 for d = 0 to 4.
        int dayAfter = (mJdf.getDayOfWeek() + 2) % 7;
        mJdf.previousDay(dayAfter);
        String weekStart = mJdf.getGregorianYear() + "-"
                + timeFixer(mJdf.getGregorianMonth()) + "-"
                + timeFixer(mJdf.getGregorianDay());

        return weekStart;
    }

    /**
     * Reads WEEK_OF_YEAR after snapping the date to a Sunday with Calendar.set(DAY_OF_WEEK), which
     * picks the Sunday in the same calendar week as defined by the default locale's first day of
     * week. A Saturday is first pushed 7 days ahead, snapped there, then moved back one day, so
     * its result also depends on where the locale's week begins.
     */
    public int getWeekNumber() {
        Calendar mCal = Calendar.getInstance();
        if (isSaturday(mCal)) {
            mCal.add(Calendar.DAY_OF_YEAR, 7);
            mCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            mCal.add(Calendar.DAY_OF_YEAR, -1);
        } else {
            mCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        return mCal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Current local time as 24-hour HH:mm:ss, each part padded by timeFixer.
     */
    public String getNowClock() {
        Calendar mCal = Calendar.getInstance();
        String clock = timeFixer(mCal.get(Calendar.HOUR_OF_DAY)) + ":"
                + timeFixer(mCal.get(Calendar.MINUTE)) + ":"
                + timeFixer(mCal.get(Calendar.SECOND));

        return clock;
    }

    /**
     * Adds one leading zero to values below 10, so 7 becomes 07 and 12 stays 12.
     */
    private String timeFixer(int time) {
        return (time < 10 ? "0" : "") + time;
    }
}
