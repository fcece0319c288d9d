/*
 * Row type for one visit record, stored with id as its @Id key. setSent marks it once delivered,
 * and the timestamp string lets stored rows be selected by age.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

/**
 * A visit to be reported to the server. type is 1 for a place, 2 for an event and 3 for a city;
 * sent becomes 1 once the server has it. timestamp is the creation time in milliseconds, kept as
 * text.
 */
public class visitData {
    @Id
    int id;
    int eventPlaceId;
    int type;
    int sent;
    String timestamp;

    public visitData() {
    }

    /**
     * timestamp is set to the current time.
     */
    public visitData(int eventPlaceId, int type, int sent) {
        this.eventPlaceId = eventPlaceId;
        this.type = type;
        this.sent = sent;
        // Because this is a decimal string, SQL must CAST it to a number before comparing it, as
        // the visit queries in the store test do.
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    public int getId() {
        return id;
    }

    public int getEventPlaceId() {
        return eventPlaceId;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    /**
     * Equality is by eventPlaceId and type; the id, sent and timestamp are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof visitData)) {
            return false;
        }
        visitData other = (visitData) o;
        // Place 5 (type 1) and event 5 (type 2) are different visits. Two visits to place 5 made
        // at different times are equal.
        return other.eventPlaceId == eventPlaceId && other.type == type;
    }
}
