/*
 * Holds one map point. The first constructor turns a null phone into the empty string, and the
 * second reuses it before adding the event id.
 */
package net.zenroria.todayinthecity.dbConfig;

/**
 * A point to show on the map: where it is, its title and address, and the event it belongs to.
 * Not stored.
 */
public class eventplaceData {
    double lat;
    double lon;
    String address;
    String title;
    /**
     * Never null: a missing phone is kept as "", since callers compare it with "".
     */
    String phone;
    /**
     * Stays 0 when the five-argument constructor is used.
     */
    int eventId;

    public eventplaceData(double lat, double lon, String address, String title, String phone) {
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.title = title;
        this.phone = (phone == null) ? "" : phone;
    }

    /**
     * lat and lon are boxed here and unboxed for the other constructor, so neither may be null.
     */
    public eventplaceData(Double lat, Double lon, String address, String title, String phone, int eventId) {
        this(lat, lon, address, title, phone);
        this.eventId = eventId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    public int getEventId() {
        return eventId;
    }
}
