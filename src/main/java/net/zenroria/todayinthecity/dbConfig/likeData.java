/*
 * Row type for one like, stored with id as its @Id key. The constructor leaves id at 0 and equals
 * ignores it, so a like can be found in a list by its event and place alone, whichever side it
 * came from.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

/**
 * A liked event or a liked place. An event like has placeId 0 and a place like has eventId 0.
 */
public class likeData {
    @Id
    int id;
    int eventId;
    int placeId;
    /**
     * 1 when the like came from the server, 0 when it was made on this device.
     */
    int fromServer;

    public likeData() {
    }

    public likeData(int eventId, int placeId, int fromServer) {
        this.eventId = eventId;
        this.placeId = placeId;
        this.fromServer = fromServer;
    }

    public int getId() {
        return id;
    }

    public int getEventId() {
        return eventId;
    }

    public int getPlaceId() {
        return placeId;
    }

    /**
     * Equality is by eventId and placeId; the id and the flag are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof likeData)) {
            return false;
        }
        likeData other = (likeData) o;
        // For example, likeData(5, 0, 1) equals likeData(5, 0, 0), so a like from the server
        // matches the same like made on this device.
        return other.eventId == eventId && other.placeId == placeId;
    }
}
