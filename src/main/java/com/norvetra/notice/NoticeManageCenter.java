/*
 * Delivers in-process notices to receivers chosen by IntentFilter, always on the main thread.
 * sendNotice dispatches at once on the main looper and otherwise posts to a main-thread Handler.
 * The receiver map is guarded by the singleton's monitor. Dispatch takes a snapshot of matching
 * receivers under that lock and calls them outside it, so callbacks can register or unregister
 * freely.
 */
package com.norvetra.notice;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内通知中心: 按IntentFilter分发Intent, 回调都在主线程.
 * 主线程发出的通知立即分发, 其它线程发出的转到主线程分发.
 */
public class NoticeManageCenter {

    private static NoticeManageCenter instance;

    /**
     * LinkedHashMap keeps registration order, which is also the dispatch order; registering again
     * only replaces the filter and keeps the receiver's original place.
     */
    private final Map<NoticeReceiver, IntentFilter> receivers = new LinkedHashMap<NoticeReceiver, IntentFilter>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized NoticeManageCenter getInstance() {
        if (instance == null) {
            instance = new NoticeManageCenter();
        }
        return instance;
    }

    /**
     * 同一个接收者再次注册时, 以新的IntentFilter为准
     */
    public synchronized void registerReceiver(NoticeReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(NoticeReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendNotice(final Intent intent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(intent);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(intent);
                }
            });
        }
    }

    private void dispatch(Intent intent) {
        List<NoticeReceiver> targets = new ArrayList<NoticeReceiver>();
        synchronized (this) {
            for (Map.Entry<NoticeReceiver, IntentFilter> entry : receivers.entrySet()) {
                IntentFilter filter = entry.getValue();
                // match returns a negative code when the intent fails the filter; the last
                // argument is only a log tag.
                int match = filter.match(intent.getAction(), intent.getType(), intent.getScheme(),
                        intent.getData(), intent.getCategories(), "NoticeManageCenter");
                if (match >= 0) {
                    targets.add(entry.getKey());
                }
            }
        }
        // 回调中可能注册/注销接收者, 所以先取出再逐个回调; 已注销的不再回调
        for (NoticeReceiver receiver : targets) {
            // A receiver unregistered by an earlier callback in this same dispatch is skipped,
            // while one registered during dispatch first hears the next notice.
            boolean registered;
            synchronized (this) {
                registered = receivers.containsKey(receiver);
            }
            if (registered) {
                receiver.onReceive(intent);
            }
        }
    }

    public static abstract class NoticeReceiver {
        public abstract void onReceive(Intent intent);
    }
}
