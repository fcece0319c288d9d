/*
 * Holds one advertisement record as plain package-visible fields, each with a getter and setter
 * and no checks or derived values. The full constructor fills the descriptive fields in one call,
 * and the rest are changed only through their setters.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

public class advertisementData {
    @Id
    int id;
    String title;
    String image;
    String showPlace;
    String tag;
    int controlId;
    String groupInfo;
    String groupIcon;
    String desc;
    int eventOrPlaceId;//item Id
    int groupId;
    int type;
    int orderPlace;


    /**
     * Leaves every field at its Java default: 0 for the ints and null for the strings.
     */
    public advertisementData() {
    }

    /**
     * The parameters come in a different order from the fields: groupId is passed before groupInfo
     * and groupIcon, and orderPlace comes last, so callers must follow this signature, not the
     * field list. id and tag are not parameters and stay 0 and null until setId or setTag is
     * called.
     */
    public advertisementData(String title, String image, String showPlace, int controlId, int groupId, String groupInfo, String groupIcon, String desc, int eventOrPlaceId, int type, int orderPlace) {
        this.title = title;
        this.image = image;
        this.showPlace = showPlace;
        this.controlId = controlId;
        this.groupInfo = groupInfo;
        this.groupIcon = groupIcon;
        this.desc = desc;
        this.eventOrPlaceId = eventOrPlaceId;
        this.groupId = groupId;
        this.type = type;
        this.orderPlace = orderPlace;
    }

    /**
     * Reads orderPlace. The accessor names drop the Place suffix, and because the field is
     * package-private, getOrder and setOrder are the only way to reach it from outside this
     * package.
     */
    public int getOrder() {
        return orderPlace;
    }

    public void setOrder(int order) {
        this.orderPlace = order;
    }

    public String getShowPlace() {
        return showPlace;
    }

    public void setShowPlace(String showPlace) {
        this.showPlace = showPlace;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getControlId() {
        return controlId;
    }

    public void setControlId(int controlId) {
        this.controlId = controlId;
    }

    public String getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(String groupInfo) {
        this.groupInfo = groupInfo;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getEventOrPlaceId() {
        return eventOrPlaceId;
    }

    public void setEventOrPlaceId(int eventOrPlaceId) {
        this.eventOrPlaceId = eventOrPlaceId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }


}
