/*
 * Row type for one new-event notification, stored with id as its @Id key. setShow flips the flag
 * once the notification is posted, and equals on eventId alone lets a list's contains tell whether
 * an event already has one.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

/**
 * A notification about a new event. show is 0 until the notification has been posted, then 1.
 */
public class notificationData {
    @Id
    int id;
    int eventId;
    int categoryId;
    int show;
    String title;
    String date;

    public notificationData() {
    }

    public notificationData(int eventId, int categoryId, int show, String title, String date) {
        this.eventId = eventId;
        this.categoryId = categoryId;
        this.show = show;
        this.title = title;
        this.date = date;
    }

    public int getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public void setShow(int show) {
        this.show = show;
    }

    /**
     * Equality is by eventId alone, so an event is notified once.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof notificationData)) {
            return false;
        }
        // Two notifications for event 7 with different titles, dates or show values are therefore
        // equal.
        return ((notificationData) o).eventId == eventId;
    }
}
