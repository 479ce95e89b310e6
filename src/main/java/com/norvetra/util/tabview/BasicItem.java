/*
 * Mutable data for one list row, filled in by setters after construction. Only the title is fixed
 * when the object is built, and it has no setter. The other fields start at null, at -1 for
 * drawable and color, and at 0 for unread.
 */
package com.norvetra.util.tabview;

/**
 * UISingleView 一行的数据: 标题, 图标(网络地址或资源id, -1为无), 标题颜色(-1为默认), 副标题, 右侧文字, 未读数
 */
public class BasicItem {

    private String title;
    private String iconURl;
    private int drawable = -1;
    private int color = -1;
    private String subtitle;
    private String rightSubtitle;
    /**
     * Each setter stores its value as given, without checks, so a negative unread count is kept as
     * is.
     */
    private int unRead;

    public BasicItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getIconURl() {
        return iconURl;
    }

    public void setIconURl(String iconURl) {
        this.iconURl = iconURl;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getRightSubtitle() {
        return rightSubtitle;
    }

    public void setRightSubtitle(String rightSubtitle) {
        this.rightSubtitle = rightSubtitle;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }
}
