/*
 * calculate reads the date and zone offset from the device calendar, then computeTimes stores the
 * Julian date and latitude in fields. midDay, sunAngleTime and asrTime read those fields, while
 * sunPosition supplies the declination and the equation of time. Results move from solar hours to
 * the zone clock, then get the high-latitude limits, then Imsak and midnight, each step depending
 * on the one before. Because of the shared fields an instance holds one calculation at a time, so
 * calls on one instance must not overlap.
 */
package net.zenroria.todayinthecity.customClass.praytimes;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Prayer times of one day at one place, from the sun's position.
 * <p>
 * For the day's Julian date the sun's declination and the equation of time give solar noon (Dhuhr)
 * and the hour angle at which the sun reaches a given depression below the horizon: Fajr and Isha
 * at the method's twilight angles, sunrise and sunset at 0.833 degrees (refraction and the sun's
 * radius), Maghrib at the method's angle, and Asr when a shadow equals the object's length plus its
 * noon shadow (standard). Imsak is ten minutes before Fajr. Midnight is halfway from sunset to
 * Fajr (Jafari) or to sunrise. At high latitudes Fajr, Isha and Maghrib are kept within half of
 * the night. Times are wall-clock times in the device time zone, including daylight saving.
 */
public class PrayTimesCalculator {

    private static final double RISE_SET_ANGLE = 0.833;
    private static final double ASR_SHADOW_FACTOR = 1.0;
    private static final double IMSAK_MINUTES = 10.0;

    /**
     * Indices into the time arrays; they must follow the order of PrayTime, because calculate
     * pairs keys and entries by position.
     */
    private static final int IMSAK = 0, FAJR = 1, SUNRISE = 2, DHUHR = 3, ASR = 4, SUNSET = 5,
            MAGHRIB = 6, ISHA = 7, MIDNIGHT = 8;

    private final CalculationMethod method;

    // state of the current calculation
    private double latitude;
    /**
     * Together with latitude, set at the start of computeTimes and read by every sun helper;
     * julianDate is the day's base at local mean midnight.
     */
    private double julianDate;

    public PrayTimesCalculator(CalculationMethod method) {
        this.method = method;
    }

    /**
     * Times of the local calendar day that contains date, at the given place. Every PrayTime key
     * is filled unless the sun never reaches the needed angle that day (polar day or night),
     * in which case that key is left out.
     */
    public Map<PrayTime, Clock> calculate(Date date, Coordinate coordinate) {
        // Uses the device's default zone, so the same instant can fall on different days and
        // clocks on devices set differently.
        TimeZone zone = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(zone);
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // Calendar months count from 0, so January becomes 1 for julianDay.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // The zone offset of that day, taken at local noon so a DST switch at night counts.
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        double timeZone = zone.getOffset(cal.getTimeInMillis()) / 3600000.0;

        double[] times = computeTimes(year, month, day, coordinate.getLatitude(), coordinate.getLongitude(), timeZone);

        Map<PrayTime, Clock> result = new EnumMap<PrayTime, Clock>(PrayTime.class);
        PrayTime[] keys = PrayTime.values();
        for (int i = 0; i < keys.length; i++) {
            // Keys whose angle is never reached stay NaN and are skipped, so callers must check
            // for missing keys.
            if (!Double.isNaN(times[i]))
                result.put(keys[i], Clock.fromHours(times[i]));
        }
        return result;
    }

    /**
     * Times in hours of local time, indexed IMSAK..MIDNIGHT (the order of PrayTime).
     */
    double[] computeTimes(int year, int month, int day, double lat, double lng, double timeZone) {
        // Sets the shared state first, since every helper below reads latitude and julianDate.
        // Subtracting lng/360 of a day moves 0h UT to local mean midnight, e.g. 51.4 E is about
        // 0.143 day earlier.
        latitude = lat;
        // The day's Julian date at local mean midnight of that longitude.
        julianDate = julianDay(year, month, day) - lng / (15.0 * 24.0);

        // Starting guesses (hours); one refinement evaluates the sun near each event.
        double[] times = {5, 5, 6, 12, 13, 18, 18, 18};
        double[] p = new double[times.length];
        for (int i = 0; i < times.length; i++)
            p[i] = times[i] / 24.0;

        double[] t = new double[9];
        t[IMSAK] = sunAngleTime(method.getFajrAngle(), p[IMSAK], true);
        t[FAJR] = sunAngleTime(method.getFajrAngle(), p[FAJR], true);
        t[SUNRISE] = sunAngleTime(RISE_SET_ANGLE, p[SUNRISE], true);
        t[DHUHR] = midDay(p[DHUHR]);
        t[ASR] = asrTime(ASR_SHADOW_FACTOR, p[ASR]);
        t[SUNSET] = sunAngleTime(RISE_SET_ANGLE, p[SUNSET], false);
        t[MAGHRIB] = sunAngleTime(method.getMaghribAngle(), p[MAGHRIB], false);
        t[ISHA] = sunAngleTime(method.getIshaAngle(), p[ISHA], false);

        // From local solar time to the zone's clock.
        for (int i = 0; i < 8; i++)
            t[i] += timeZone - lng / 15.0;

        // Runs after the zone shift so that all limits compare clock times; Imsak and midnight
        // come later because they derive from the adjusted Fajr.
        adjustHighLatitudes(t);

        // Ten minutes is 0.1667 h; a NaN Fajr gives a NaN Imsak.
        t[IMSAK] = t[FAJR] - IMSAK_MINUTES / 60.0;

        // timeDiff wraps across midnight: sunset 19.5 and Fajr 4.5 give 9 hours, so midnight is
        // 24.0, which fromHours shows as 00:00.
        if (method.isJafariMidnight())
            t[MIDNIGHT] = t[SUNSET] + timeDiff(t[SUNSET], t[FAJR]) / 2.0;
        else
            t[MIDNIGHT] = t[SUNSET] + timeDiff(t[SUNSET], t[SUNRISE]) / 2.0;
        return t;
    }

    /**
     * Night-middle rule: Fajr no earlier than half the night before sunrise, Isha and Maghrib no
     * later than half the night after sunset, also when the angle is never reached.
     */
    private void adjustHighLatitudes(double[] t) {
        // Without both sunrise and sunset there is no night length, so NaN entries stay as they
        // are.
        if (Double.isNaN(t[SUNRISE]) || Double.isNaN(t[SUNSET]))
            return;
        // Example: sunset 19.5 and sunrise 5.0 give a 9.5-hour night and a 4.75-hour portion, so
        // Fajr is held at or after 0.25.
        double night = timeDiff(t[SUNSET], t[SUNRISE]);
        double portion = night / 2.0;

        if (Double.isNaN(t[FAJR]) || timeDiff(t[FAJR], t[SUNRISE]) > portion)
            t[FAJR] = t[SUNRISE] - portion;
        if (Double.isNaN(t[ISHA]) || timeDiff(t[SUNSET], t[ISHA]) > portion)
            t[ISHA] = t[SUNSET] + portion;
        if (Double.isNaN(t[MAGHRIB]) || timeDiff(t[SUNSET], t[MAGHRIB]) > portion)
            t[MAGHRIB] = t[SUNSET] + portion;
    }

    //region astronomy

    /**
     * Julian day number at 0h UT of a Gregorian date (Meeus).
     */
    static double julianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year, which puts the leap
        // day at the end of the counting year.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4.0);
        // The 1524.5 shift lands the count at midnight, half a day off the Julian day's noon
        // boundary.
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /**
     * {declination in degrees, equation of time in hours} at Julian date jd, from the low-precision
     * solar coordinates (good to about a minute until 2050).
     */
    static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);      // mean anomaly
        double q = fixAngle(280.459 + 0.98564736 * d);      // mean longitude
        double l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g)); // ecliptic longitude
        double e = 23.439 - 0.00000036 * d;                 // obliquity of the ecliptic

        // Right ascension turned from degrees to hours; fixHour on the next line moves atan2's
        // -12..12 range into 0..24 to match q/15.
        double ra = darctan2(dcos(e) * dsin(l), dcos(l)) / 15.0;
        // Mean longitude minus right ascension, in hours; a value near 24 from wrap-around does no
        // harm because midDay applies fixHour.
        double equation = q / 15.0 - fixHour(ra);
        double declination = darcsin(dsin(e) * dsin(l));
        return new double[]{declination, equation};
    }

    /**
     * Solar noon in hours of local solar time, evaluated near day portion time.
     */
    private double midDay(double time) {
        double eqt = sunPosition(julianDate + time)[1];
        return fixHour(12 - eqt);
    }

    /**
     * Time (hours) when the sun is angle degrees below the horizon: before noon when ccw,
     * after it otherwise. NaN when the sun never gets there that day.
     */
    private double sunAngleTime(double angle, double time, boolean ccw) {
        double decl = sunPosition(julianDate + time)[0];
        double noon = midDay(time);
        // Hour-angle cosine for altitude -angle: sin(alt) = sin(decl)sin(lat) +
        // cos(decl)cos(lat)cos(H), solved for cos(H).
        double cosH = (-dsin(angle) - dsin(decl) * dsin(latitude)) / (dcos(decl) * dcos(latitude));
        // Outside -1..1 the sun stays above or below that altitude all day.
        if (cosH < -1 || cosH > 1)
            return Double.NaN;
        double t = darccos(cosH) / 15.0;
        return noon + (ccw ? -t : t);
    }

    /**
     * Asr: the sun's altitude at which a shadow is factor times the object plus its noon shadow.
     */
    private double asrTime(double factor, double time) {
        double decl = sunPosition(julianDate + time)[0];
        // A negative depression is an altitude above the horizon: at latitude 35.7 with
        // declination 0 the cotangent argument is about 1.72, so the sun stands near 30.2 degrees.
        double angle = -darccot(factor + dtan(Math.abs(latitude - decl)));
        return sunAngleTime(angle, time, false);
    }

    //endregion

    //region math helpers (degrees)

    private static double timeDiff(double time1, double time2) {
        // Forward distance from time1 to time2 on a 24-hour dial, in 0..24.
        return fixHour(time2 - time1);
    }

    private static double fixAngle(double a) {
        return fix(a, 360.0);
    }

    private static double fixHour(double a) {
        return fix(a, 24.0);
    }

    private static double fix(double a, double b) {
        a = a - b * Math.floor(a / b);
        return (a < 0) ? a + b : a;
    }

    private static double dsin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double dcos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    private static double dtan(double d) {
        return Math.tan(Math.toRadians(d));
    }

    private static double darcsin(double x) {
        return Math.toDegrees(Math.asin(x));
    }

    private static double darccos(double x) {
        return Math.toDegrees(Math.acos(x));
    }

    private static double darctan2(double y, double x) {
        return Math.toDegrees(Math.atan2(y, x));
    }

    private static double darccot(double x) {
        return Math.toDegrees(Math.atan(1.0 / x));
    }

    //endregion
}
