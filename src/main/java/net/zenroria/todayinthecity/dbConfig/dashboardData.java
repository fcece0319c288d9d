/*
 * Mutable row for a dashboard tile: the five-argument constructor fills everything but Index, and
 * setters allow later edits of every field except Index.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

/**
 * One dashboard tile. Description tells which part of the dashboard the row belongs to ("main",
 * "top0" and so on); Tag says what the tile opens, for example "event-42" or "cat-5".
 */
public class dashboardData {
    @Id
    int Index;
    /**
     * Id of the event, place or category the tile shows.
     */
    int Id;
    String Title;
    String Description;
    String Tag;
    String ImageUrl;

    /**
     * Leaves every field at 0 or null, for code that fills it through the setters.
     */
    public dashboardData() {
    }

    public dashboardData(int id, String title, String description, String tag, String imageUrl) {
        this.Id = id;
        this.Title = title;
        this.Description = description;
        this.Tag = tag;
        this.ImageUrl = imageUrl;
    }

    public int getIndex() {
        return Index;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        this.Tag = tag;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }
}
