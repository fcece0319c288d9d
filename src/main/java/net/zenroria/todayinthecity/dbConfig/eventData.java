/*
 * Holds one event, with its start date kept as yyyy-MM-dd text that drives hashing and ordering.
 * equals matches by eventId, or by start date when the argument carries the eventId -1 that the
 * String constructor sets, so a date-only instance can stand for a day. hashCode and compareTo
 * parse startDate with the same pattern, and compareTo ranks later dates first. startTime, endTime
 * and the remaining fields are only stored and returned.
 */
package net.zenroria.todayinthecity.dbConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.selrora.datamanagementefficient.annotations.Id;

public class eventData implements Comparable {
    @Id
    int id;
    int eventId;
    int eventInstitutionId;
    int eventCategoryId;
    int eventPrice;
    int eventDiscount;
    int EventPlaceId;
    String eventTitle;
    String eventTel;
    String eventShortDesc;
    String eventLongDesc;
    String eventImage;
    String eventGallery;
    String startDate;
    String startTime;
    String endTime;

    public eventData() {
    }

    /**
     * Sets only eventId, which is all equals reads when the argument's id is not -1.
     */
    public eventData(int eventId) {
        this.eventId = eventId;
    }

    /**
     * Builds a day marker: eventId -1 makes equals compare startDate instead of ids when this
     * instance is the argument.
     */
    public eventData(String date) {
        this.startDate = date;
        this.eventId = -1;
    }

    public eventData(int eventId, int eventInstitutionId, int eventCategoryId, int eventPrice, int eventDiscount, int eventPlaceId, String eventTitle, String eventTel, String eventShortDesc, String eventLongDesc, String eventImage, String eventGallery, String startDate, String startTime, String endTime) {
        this.eventId = eventId;
        this.eventInstitutionId = eventInstitutionId;
        this.eventCategoryId = eventCategoryId;
        this.eventPrice = eventPrice;
        this.eventDiscount = eventDiscount;
        EventPlaceId = eventPlaceId;
        this.eventTitle = eventTitle;
        this.eventTel = eventTel;
        this.eventShortDesc = eventShortDesc;
        this.eventLongDesc = eventLongDesc;
        this.eventImage = eventImage;
        this.eventGallery = eventGallery;
        this.startDate = startDate;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getEventPlaceId() {
        return EventPlaceId;
    }

    public void setEventPlaceId(int eventPlaceId) {
        EventPlaceId = eventPlaceId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getEventPrice() {
        return eventPrice;
    }

    public void setEventPrice(int eventPrice) {
        this.eventPrice = eventPrice;
    }

    public int getEventDiscount() {
        return eventDiscount;
    }

    public void setEventDiscount(int eventDiscount) {
        this.eventDiscount = eventDiscount;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getEventInstitutionId() {
        return eventInstitutionId;
    }

    public void setEventInstitutionId(int eventInstitutionId) {
        this.eventInstitutionId = eventInstitutionId;
    }

    public int getEventCategoryId() {
        return eventCategoryId;
    }

    public void setEventCategoryId(int eventCategoryId) {
        this.eventCategoryId = eventCategoryId;
    }

    public String getEventTel() {
        return eventTel;
    }

    public void setEventTel(String eventTel) {
        this.eventTel = eventTel;
    }

    public String getEventShortDesc() {
        return eventShortDesc;
    }

    public void setEventShortDesc(String eventShortDesc) {
        this.eventShortDesc = eventShortDesc;
    }

    public String getEventLongDesc() {
        return eventLongDesc;
    }

    public void setEventLongDesc(String eventLongDesc) {
        this.eventLongDesc = eventLongDesc;
    }

    public String getEventImage() {
        return eventImage;
    }

    public void setEventImage(String eventImage) {
        this.eventImage = eventImage;
    }

    public String getEventGallery() {
        return eventGallery;
    }

    public void setEventGallery(String eventGallery) {
        this.eventGallery = eventGallery;
    }

    @Override
    public boolean equals(Object o) {
        // The argument's eventId picks the rule, not this one's. Example: event.equals(new
        // eventData(day)) compares start dates. new eventData(day).equals(event) compares ids
        // instead, and gives false for any event whose id is not -1. A non-eventData argument
        // throws ClassCastException.
        return ((eventData) o).getEventId() != -1 ? ((eventData) o).getEventId() == this.eventId : ((eventData) o).getStartDate().equals(this.startDate);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date time = formatter.parse(startDate);
            long timestamp = time.getTime();
            // The cast binds before the division, so the millisecond timestamp is narrowed to int
            // first and that int is then divided by 1000.
            hash = (int) timestamp / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A startDate that fails to parse leaves hash at 0 after the stack trace is printed, so
        // every such object gets the same hash.
        return hash;
    }

    /**
     * Returns 1 when this date is earlier, so later dates sort first. Equal dates give 0, and so
     * does a date of this object that fails to parse.
     */
    @Override
    public int compareTo(Object o) {
        int res = 0;
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date time = formatter.parse(startDate);
            // The other date goes through java.sql.Date.valueOf, which throws
            // IllegalArgumentException on text not in year-month-day form. Only ParseException is
            // caught, so that exception leaves the method. Both sides resolve to local midnight,
            // so equal date strings compare as 0.
            res = java.sql.Date.valueOf(((eventData) o).getStartDate()).compareTo(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }
}
