/*
 * Groups a titled category with its images. folderData starts empty and getFolderData returns the
 * list itself, so callers fill it through that getter.
 */
package com.norvetra.activity.more.favorite;

import java.util.ArrayList;

/**
 * 相册中的一个分类：标题和其中的图片
 */
public class AlbumItem {
    private String title;
    private ArrayList<BaseImage> folderData = new ArrayList<BaseImage>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<BaseImage> getFolderData() {
        return folderData;
    }
}
