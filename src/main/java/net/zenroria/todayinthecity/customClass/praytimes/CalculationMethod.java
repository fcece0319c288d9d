/*
 * Holds, for each convention, the three depression angles and the midnight rule that
 * PrayTimesCalculator reads through the getters.
 */
package net.zenroria.todayinthecity.customClass.praytimes;

/**
 * Twilight angles of a calculation convention, in degrees of the sun below the horizon.
 * Tehran (Institute of Geophysics, University of Tehran): Fajr 17.7, Isha 14, Maghrib 4.5, and
 * midnight taken halfway from sunset to Fajr (Jafari).
 */
public enum CalculationMethod {
    /**
     * Arguments go in the order Fajr angle, Isha angle, Maghrib angle, midnight flag; a new
     * convention is a new constant with these four values.
     */
    Tehran(17.7, 14.0, 4.5, true);

    /**
     * Positive numbers mean below the horizon; a larger Fajr angle gives an earlier Fajr.
     */
    private final double fajrAngle;
    private final double ishaAngle;
    private final double maghribAngle;
    private final boolean jafariMidnight;

    CalculationMethod(double fajrAngle, double ishaAngle, double maghribAngle, boolean jafariMidnight) {
        this.fajrAngle = fajrAngle;
        this.ishaAngle = ishaAngle;
        this.maghribAngle = maghribAngle;
        this.jafariMidnight = jafariMidnight;
    }

    public double getFajrAngle() {
        return fajrAngle;
    }

    public double getIshaAngle() {
        return ishaAngle;
    }

    public double getMaghribAngle() {
        return maghribAngle;
    }

    /**
     * True: midnight is halfway from sunset to Fajr. False: halfway from sunset to sunrise.
     */
    public boolean isJafariMidnight() {
        return jafariMidnight;
    }
}
