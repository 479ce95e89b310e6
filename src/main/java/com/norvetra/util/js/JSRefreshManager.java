/*
 * Keeps one process-wide list of page refreshers and passes each refresh request to all of them.
 * Pages register with addWatcher and must call removeWatcher when they go away, or they keep
 * getting calls. refresh lowercases the address once and hands it to every registered refresher,
 * and each one decides for itself whether to reload.
 */
package com.norvetra.util.js;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 页面刷新管理：打开中的网页登记为观察者，JS 调用 RefreshWindow(url) 时通知它们，
 * 地址相同的页面自行重新加载
 */
public class JSRefreshManager {

    private static JSRefreshManager instance;

    // JS 回调运行在 WebView 的后台线程，所以用线程安全的列表
    private final CopyOnWriteArrayList<WebViewRefresher> watchers = new CopyOnWriteArrayList<WebViewRefresher>();

    private JSRefreshManager() {
    }

    public static synchronized JSRefreshManager getInstance() {
        if (instance == null) {
            instance = new JSRefreshManager();
        }
        return instance;
    }

    public void addWatcher(WebViewRefresher refresher) {
        // Null and already-registered refreshers are ignored, so a page that registers twice still
        // gets one call per refresh.
        if (refresher != null && !watchers.contains(refresher)) {
            watchers.add(refresher);
        }
    }

    public void removeWatcher(WebViewRefresher refresher) {
        watchers.remove(refresher);
    }

    /**
     * 通知所有页面；地址转成小写，页面拿它和自己小写后的当前地址比较
     */
    public void refresh(String url) {
        // A null address notifies no one.
        if (url == null) {
            return;
        }
        String lowerUrl = url.toLowerCase();
        // The loop walks a snapshot of the list, so a refresher that removes itself during the
        // loop causes no ConcurrentModificationException.
        for (WebViewRefresher refresher : watchers) {
            refresher.refresh(lowerUrl);
        }
    }

    public interface WebViewRefresher {
        void refresh(String url);
    }
}
