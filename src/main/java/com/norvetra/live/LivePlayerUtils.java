/*
 * Opens live video screens: watching sends a stream URL to the in-app video player, while pushing
 * opens RecorderActivity with a LiveInfo extra and then broadcasts START_LIVE. For a push, an
 * application-wide lifecycle callback is registered before the recorder starts. When that recorder
 * is destroyed while finishing, the callback removes itself and broadcasts STOP_LIVE for the same
 * room. Both broadcasts carry the room id under ROOM_ID and are limited to this app's package.
 */
package com.norvetra.live;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

/**
 * 直播工具：观看直播（系统播放器播放直播流）、开始推流（RecorderActivity）
 */
public class LivePlayerUtils {
    /** RecorderActivity 读取的直播信息 LiveInfo */
    public static final String APP_INFO = "app_info";
    /** 直播状态广播里的房间号 */
    public static final String ROOM_ID = "room_id";
    /** 开始直播广播 */
    public static final String START_LIVE = "norvetra.action.START_LIVE";
    /** 结束直播广播，网页收到后回调 ('2','',房间号) */
    public static final String STOP_LIVE = "norvetra.action.STOP_LIVE";

    /**
     * 观看直播
     * @param playType 播放线路；系统播放器按地址自行识别协议（HLS/HTTP），这里只记录
     */
    public static void livePlay(Activity activity, String title, String playUrl, String roomID, int playType) {
        // playType and roomID only reach the log; the player works out the protocol from the URL
        // itself.
        Helper.log("livePlay room:" + roomID + " type:" + playType + " url:" + playUrl);
        // A null or empty URL shows a toast and opens nothing.
        if (TextUtils.isEmpty(playUrl)) {
            Helper.toast(activity, activity.getString(R.string.live_url_empty));
            return;
        }
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("VideoPath", playUrl);
        intent.putExtra("videoTitle", title);
        activity.startActivity(intent);
    }

    /**
     * 开始直播推流
     */
    public static void livePush(Activity activity, String title, String pushUrl, int videoQuality, String roomID) {
        Helper.log("livePush room:" + roomID + " quality:" + videoQuality + " url:" + pushUrl);
        if (TextUtils.isEmpty(pushUrl)) {
            Helper.toast(activity, activity.getString(R.string.live_url_empty));
            return;
        }
        // The watcher is registered before the recorder starts so its destruction cannot be
        // missed, and it is tied to the Application so it outlives the calling activity.
        watchLiveFinish(activity.getApplication(), roomID);
        Intent intent = new Intent(activity, RecorderActivity.class);
        intent.putExtra(APP_INFO, new LiveInfo(title, roomID, pushUrl, videoQuality));
        activity.startActivity(intent);
        // START_LIVE goes out as soon as the launch is requested, not once the recorder is on
        // screen.
        sendLiveState(activity, START_LIVE, roomID);
    }

    /**
     * 直播界面关闭（finish）后广播 STOP_LIVE
     */
    private static void watchLiveFinish(final Application application, final String roomID) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // isFinishing rules out a recorder torn down for a configuration change and
                // recreated, so STOP_LIVE fires only when the live screen really closes;
                // unregistering here makes the callback fire once.
                if (activity instanceof RecorderActivity && activity.isFinishing()) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    sendLiveState(application, STOP_LIVE, roomID);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * setPackage keeps the broadcast within receivers in this app's own package.
     */
    private static void sendLiveState(Context context, String action, String roomID) {
        Intent intent = new Intent(action);
        intent.putExtra(ROOM_ID, roomID);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
