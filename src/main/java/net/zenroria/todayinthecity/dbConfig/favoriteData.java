/*
 * Holds one followable category tile whose like flag can change after creation; the three-argument
 * constructor leaves it false.
 */
package net.zenroria.todayinthecity.dbConfig;

/**
 * A category tile the user can follow: its name, id and icon, and whether it is followed. Not
 * stored.
 */
public class favoriteData {
    String name;
    int id;
    String icon;
    /**
     * Whether the category is followed; changed through setLike.
     */
    boolean like;

    public favoriteData(String name, int id, String icon) {
        this.name = name;
        this.id = id;
        this.icon = icon;
    }

    public favoriteData(String name, int id, boolean like, String icon) {
        this(name, id, icon);
        this.like = like;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean getLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    /**
     * Equality is by id alone, so a probe with only the id finds the tile.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof favoriteData)) {
            return false;
        }
        // Name, icon and like are ignored, so a tile with the same id matches even if its flag
        // differs, e.g. in List.contains or indexOf.
        return ((favoriteData) o).id == id;
    }
}
