/*
 * One row of the list bound by TableLineAdapter, holding display text, icon and web addresses, an
 * unread count, and two enums that pick the row's layout and background. It has plain getters and
 * setters with no validation. itemType defaults to NORMAL and groupType to SINGLE, so a row with
 * neither set renders as a standalone normal line.
 */
package com.norvetra.activity.more;

/**
 * 家校/我的 列表中的一行：分隔行、普通行或头像行；groupType 决定行背景的圆角位置
 */
public class TableLineItem {

    /**
     * TableLineAdapter uses these ordinals as view types, so adding or reordering values changes
     * those numbers.
     */
    public enum ItemType {
        DIVIDER, NORMAL, AVATAR
    }

    /**
     * TableLineAdapter gives SINGLE, and any value it has no case for, the single-row background.
     */
    public enum GroupType {
        SINGLE, TOP, MIDDLE, BOTTOM
    }

    private int funType;
    /**
     * TableLineAdapter shows the unread dot for any value above zero, not only for 1.
     */
    private int message;
    private int lastId;
    private String title;
    private String subTitle;
    private String iconUrl;
    private String webUrl;
    private ItemType itemType = ItemType.NORMAL;
    private GroupType groupType = GroupType.SINGLE;

    public int getFunType() {
        return funType;
    }

    public void setFunType(int funType) {
        this.funType = funType;
    }

    /** 1 显示红点，0 不显示 */
    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }
}
