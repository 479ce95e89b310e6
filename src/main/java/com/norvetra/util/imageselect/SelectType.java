/*
 * Two selection kinds, IMAGE and VIDEO, each with a fixed int code of 1 or 2.
 */
package com.norvetra.util.imageselect;

/**
 * 选择类型：图片或视频，value 随 Intent 传递
 */
public enum SelectType {
    IMAGE(1),
    VIDEO(2);

    public final int value;

    SelectType(int value) {
        this.value = value;
    }
}
