/*
 * Holds one event in the same shape as eventData, but with a single dates string in place of the
 * separate start date, start time and end time. equals compares eventId alone, and nothing here
 * parses or checks the contents of dates. Every other field is stored and returned unchanged
 * through plain accessors.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

public class eventDataNew {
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
    /**
     * Filled from the constructor's startDate parameter. The class never splits or reads it, so
     * its format is up to whoever sets it.
     */
    String dates;

    public eventDataNew() {
    }

    /**
     * Sets only eventId, the one field equals reads, so this instance can stand in for a full one
     * when matching.
     */
    public eventDataNew(int eventId) {
        this.eventId = eventId;
    }

    /**
     * The last parameter is named startDate but is stored in dates. id stays 0 because no
     * parameter sets it.
     */
    public eventDataNew(int eventId, int eventInstitutionId, int eventCategoryId, int eventPrice, int eventDiscount, int eventPlaceId, String eventTitle, String eventTel, String eventShortDesc, String eventLongDesc, String eventImage, String eventGallery, String startDate) {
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
        this.dates = startDate;
    }

    @Override
    public boolean equals(Object o) {
        // The argument is cast, so a non-eventDataNew throws ClassCastException and null throws
        // NullPointerException instead of returning false. Two instances with the same eventId are
        // equal whatever their other fields hold, so an id-only instance matches in list lookups.
        return ((eventDataNew) o).getEventId() == this.eventId;
    }

    public int getEventPlaceId() {
        return EventPlaceId;
    }

    public void setEventPlaceId(int eventPlaceId) {
        EventPlaceId = eventPlaceId;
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

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }
}
