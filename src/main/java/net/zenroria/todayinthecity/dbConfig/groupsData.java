/*
 * Holds one group with its parent links, image, tag, count and a notification flag. equals
 * compares GroupId alone, so an instance built from a group id is enough to find a matching group.
 * The title-and-tag constructor gives each of its groups GroupId -99, so all such groups are equal
 * to each other.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

public class groupsData {
    @Id
    int Ident;
    int GroupId;
    String Title;
    String ImageUrl;
    int ParentID;
    int firstLevelParentID;
    String Tag;
    int Count;
    int notificationShow;
    public int getNotificationShow() {
        return notificationShow;
    }

    public void setNotificationShow(int notificationShow) {
        this.notificationShow = notificationShow;
    }

    /**
     * GroupId -99 sets these apart from groups built from real ids. ParentID, Count and
     * notificationShow stay 0, and ImageUrl stays null.
     */
    public groupsData(String title,  String tag) {
        this.Title = title;
        this.GroupId = -99;
        this.Tag = tag;
    }

    public groupsData() {
    }

    public groupsData(int groupId) {
        this.GroupId = groupId;
    }

    /**
     * categoryId is stored as GroupId and firstLevel as firstLevelParentID, and notificationShow
     * is set to 0 explicitly.
     */
    public groupsData(String title, int categoryId, int parentID, String imageUrl, String tag, int count,int firstLevel) {
        this.Title = title;
        this.GroupId = categoryId;
        this.ParentID = parentID;
        this.ImageUrl = imageUrl;
        this.Tag = tag;
        this.Count = count;
        this.firstLevelParentID=firstLevel;
        this.notificationShow=0;
    }

    public int getIdent() {
        return Ident;
    }

    public void setIdent(int ident) {
        this.Ident = ident;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int categoryId) {
        this.GroupId = categoryId;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        this.Tag = tag;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        this.Count = count;
    }

    public int getFirstLevelParentID() {
        return firstLevelParentID;
    }

    public void setFirstLevelParentID(int firstLevelParentID) {
        this.firstLevelParentID = firstLevelParentID;
    }

    @Override
    public boolean equals(Object o) {
        // A non-groupsData argument throws ClassCastException, and null throws
        // NullPointerException.
        return ((groupsData) o).getGroupId()==GroupId;
    }
}
