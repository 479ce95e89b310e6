/*
 * Carries out window requests from page scripts against the Activity it was built with. It opens a
 * plain or share-enabled page, forwards refresh requests to JSRefreshManager, and closes that
 * Activity.
 */
package com.norvetra.util.js;

import android.app.Activity;
import android.text.TextUtils;

import com.norvetra.WebActivity;

/**
 * 网页窗口管理：JS 打开新窗口、打开可分享窗口、刷新其它窗口、关闭当前窗口
 */
public class JSWindowMgr {

    private Activity activity;

    public JSWindowMgr(Activity activity) {
        this.activity = activity;
    }

    /**
     * 新开一个网页窗口
     */
    public void OpenWindow(String url) {
        // Null or empty addresses are dropped without any feedback.
        if (!TextUtils.isEmpty(url)) {
            WebActivity.openWebPage(activity, url);
        }
    }

    /**
     * 新开一个带分享按钮的网页窗口
     */
    public void OpenShareWindow(String url) {
        if (!TextUtils.isEmpty(url)) {
            WebActivity.openWebPage(activity, url, "", true);
        }
    }

    /**
     * 刷新正在显示该地址的页面
     */
    public void RefreshWindow(String url) {
        JSRefreshManager.getInstance().refresh(url);
    }

    /**
     * 关闭当前窗口（JS 线程调用，切回主线程）
     */
    public void CloseWindow() {
        // Posting keeps finish on the main thread; if the caller is already on it, runOnUiThread
        // runs the task at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
