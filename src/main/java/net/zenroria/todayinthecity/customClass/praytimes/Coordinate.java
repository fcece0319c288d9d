/*
 * Immutable latitude and longitude pair that PrayTimesCalculator reads to place the sun's times.
 */
package net.zenroria.todayinthecity.customClass.praytimes;

/**
 * A place on earth in decimal degrees: latitude north positive, longitude east positive.
 */
public class Coordinate {
    private final double latitude;
    /**
     * Divided by 15 it gives the offset of local solar time from universal time in hours.
     */
    private final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
