/*
 * Storage row that joins a category to a place or event and carries the category's title and icon
 * for display. equals and hashCode look only at the link itself, so two rows naming the same
 * pairing count as one in a HashSet, whatever their id or texts.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

/**
 * Links an event or a place to a category. type is 1 for a place and 2 for an event, and
 * eventPlaceId is the id of that place or event.
 */
public class eventPlaceCategoryData {
    @Id
    int id;
    int categoryId;
    int type;
    int eventPlaceId;
    String categoryTitle;
    String categoryIcon;

    public eventPlaceCategoryData() {
    }

    public eventPlaceCategoryData(int categoryId, int type, int eventPlaceId, String categoryTitle, String categoryIcon) {
        this.categoryId = categoryId;
        this.type = type;
        this.eventPlaceId = eventPlaceId;
        this.categoryTitle = categoryTitle;
        this.categoryIcon = categoryIcon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getType() {
        return type;
    }

    public int getEventPlaceId() {
        return eventPlaceId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    /**
     * Equality is by categoryId, type and eventPlaceId; the id, title and icon are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof eventPlaceCategoryData)) {
            return false;
        }
        eventPlaceCategoryData other = (eventPlaceCategoryData) o;
        // A place and an event with the same id linked to one category stay different, since type
        // is compared.
        return other.categoryId == categoryId && other.type == type && other.eventPlaceId == eventPlaceId;
    }

    /**
     * Uses the same fields as equals, since callers remove duplicates with a HashSet.
     */
    @Override
    public int hashCode() {
        // Example: categoryId 5, type 2 and eventPlaceId 42 give (155 + 2) * 31 + 42 = 4909; large
        // ids wrap around int, which still agrees with equals.
        return (categoryId * 31 + type) * 31 + eventPlaceId;
    }
}
