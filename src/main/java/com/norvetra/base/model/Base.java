/*
 * Shared constants: a page size of 15, a photo limit of 50, a platform code, and push keys.
 */
package com.norvetra.base.model;

public class Base {

    public static final int PAGESIZE = 15;
    public static final int PHOTO_MAX_NUMBER = 50;
    public static final int ANDROID = 0;

    // 推送 别名/标签
    public static final String PUSH_ALIAS = "push_alias";
    public static final String PUSH_TAG = "push_tag";

}
