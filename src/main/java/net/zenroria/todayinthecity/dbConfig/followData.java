/*
 * Storage row for one follow, built in full by the seven-argument constructor or as a bare
 * category probe; equality leaves out the key and the display texts, so lookups work on ids alone.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

/**
 * A followed category or a followed place. A row is one or the other: a category follow has
 * placeId 0 and a place follow has categoryId 0.
 */
public class followData {
    @Id
    int id;
    int categoryId;
    int placeId;
    /**
     * 1 when the follow came from the server, 0 when it was made on this device.
     */
    int fromServer;
    String groupTitle;
    String groupIcon;
    String placeImage;
    String placeTitle;

    public followData() {
    }

    /**
     * Sets only categoryId, so it equals the stored category follow of that category.
     */
    public followData(int categoryId) {
        this.categoryId = categoryId;
    }

    public followData(int categoryId, int placeId, int fromServer, String groupTitle, String groupIcon, String placeImage, String placeTitle) {
        // Callers keep the one-or-the-other rule: pass 0 for placeId with a category, and 0 for
        // categoryId with a place.
        this.categoryId = categoryId;
        this.placeId = placeId;
        this.fromServer = fromServer;
        this.groupTitle = groupTitle;
        this.groupIcon = groupIcon;
        this.placeImage = placeImage;
        this.placeTitle = placeTitle;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Same value as getCategoryId.
     */
    public int getCatId() {
        return categoryId;
    }

    public int getPlaceId() {
        return placeId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    /**
     * Equality is by categoryId and placeId; the id, the flag and the texts are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof followData)) {
            return false;
        }
        followData other = (followData) o;
        // Example: new followData(5) equals a stored row with categoryId 5 and placeId 0, whatever
        // its id; a follow of place 5 has categoryId 0 and does not match.
        return other.categoryId == categoryId && other.placeId == placeId;
    }
}
