package com.norvetra.activity.more;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Fresco 图片加载（SimpleDraweeView 使用），应用启动时初始化一次
 */
public class INorvetraImageLoader {

    private static INorvetraImageLoader mImageLoader;

    public static INorvetraImageLoader getInstance() {
        if (mImageLoader == null) {
            synchronized (INorvetraImageLoader.class) {
                if (mImageLoader == null)
                    mImageLoader = new INorvetraImageLoader();
            }
        }
        return mImageLoader;
    }

    /**
     * 初始化 Fresco，已初始化时不再重复
     */
    public void init(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }
}
