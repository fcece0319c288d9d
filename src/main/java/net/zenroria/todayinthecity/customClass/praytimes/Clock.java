/*
 * Immutable hour and minute pair, built from fractional hours by fromHours and printed as HH:mm.
 */
package net.zenroria.todayinthecity.customClass.praytimes;

/**
 * A wall-clock time of day to the minute: hour 0-23, minute 0-59.
 */
public class Clock {
    private final int hour;
    private final int minute;

    public Clock(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Rounds a time given in hours (e.g. 5.26 = 05:16) to the nearest minute, wrapped into one day.
     */
    static Clock fromHours(double hours) {
        int minutes = (int) Math.round(hours * 60.0);
        // The double modulo brings negatives into 0..1439: -0.25 h rounds to -15 and becomes 1425,
        // so 23:45; 24.5 h gives 1470, so 00:30.
        minutes = ((minutes % 1440) + 1440) % 1440;
        return new Clock(minutes / 60, minutes % 60);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public String toString() {
        // Pads each part to two digits, e.g. 5 and 7 print as 05:07.
        return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
    }
}
