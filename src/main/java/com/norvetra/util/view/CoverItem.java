/*
 * Immutable carousel entry: the title and the image address are set once in the constructor and
 * only read afterwards.
 */
package com.norvetra.util.view;

/**
 * 封面(轮播图)一项: 标题和图片地址
 */
public class CoverItem {

    private final String title;
    private final String imageURL;

    public CoverItem(String title, String imageURL) {
        this.title = title;
        this.imageURL = imageURL;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }
}
