/*
 * Storage row for one drawer entry, built either as a full category with parent, image and count
 * or as a bare title-and-tag entry; fields are set only through the constructors and read through
 * getters.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

/**
 * A category of the drawer list as UpdateDrawerData stores it, in its own table. groupsData holds
 * the same kind of row with more fields and keeps the category id in GroupId.
 */
public class drawerData {
    @Id
    int Ident;
    int CategoryId;
    int ParentID;
    String Title;
    String ImageUrl;
    String Tag;
    int Count;

    public drawerData() {
    }

    /**
     * CategoryId -99 sets these title-and-tag menu entries apart from real categories.
     */
    public drawerData(String title, String tag) {
        // ParentID, Count and ImageUrl stay 0 or null in this form.
        this.Title = title;
        this.CategoryId = -99;
        this.Tag = tag;
    }

    /**
     * Here the caller gives CategoryId; passing -99 would make the row look like a menu entry.
     */
    public drawerData(String title, int categoryId, int parentID, String imageUrl, String tag, int count) {
        this.Title = title;
        this.CategoryId = categoryId;
        this.ParentID = parentID;
        this.ImageUrl = imageUrl;
        this.Tag = tag;
        this.Count = count;
    }

    public int getIdent() {
        return Ident;
    }

    public int getCategoryId() {
        return CategoryId;
    }

    public int getParentID() {
        return ParentID;
    }

    public String getTitle() {
        return Title;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getTag() {
        return Tag;
    }

    public int getCount() {
        return Count;
    }
}
