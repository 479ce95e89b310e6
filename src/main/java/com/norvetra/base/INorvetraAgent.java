/*
 * Decides whether the app was away long enough to refresh the home page's messages. Pause stores
 * the current time in the private LunchTime preferences. Resume reads that time, clears it, and
 * sends REQUEST_HOME_MESSAGE through NoticeManageCenter after more than 30 seconds away. onDestroy
 * clears the stored time.
 */
package com.norvetra.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norvetra.MyApplication;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.Helper;

public class INorvetraAgent {
    private static String TAG = "INorvetraAgent";
    private static String LUNCH_STOP_TIME = "StopTime";
    private static String DB_NAME = "LunchTime";

    public static void onDestroy(Context context) {
        SharedPreferences spf = context.getSharedPreferences(DB_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.remove(LUNCH_STOP_TIME);
        editor.apply();
    }

    public static void getHomeTabMessageResume(MyApplication application) {
        boolean isBackground = false;
        SharedPreferences spf = application.getSharedPreferences(DB_NAME,
                Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        // 0 is returned when no pause was recorded.
        long stopTime = spf.getLong(LUNCH_STOP_TIME, 0);
        // For example, stop at 10000 and resume at 45000 gives 35000 > 30000, so true. A gap of
        // exactly 30000 does not count.
        if ((currentTime - stopTime) > 1000 * 30) {
            isBackground = true;
        }

        // Clearing the time means a second resume without a pause between cannot fire the notice
        // again.
        SharedPreferences.Editor editor = spf.edit();
        editor.remove(LUNCH_STOP_TIME);
        editor.apply();
        Helper.log(TAG, "isBackground requestHomeTabMessage:" + isBackground);
        // The stopTime check is needed because a missing stamp reads as 0, which would make every
        // gap look long.
        if (isBackground && stopTime > 0) {
            // 回到前台:通知首页请求该页面的消息
            NoticeManageCenter.getInstance().sendNotice(
                    new Intent(NoticeAction.REQUEST_HOME_MESSAGE));
        }
    }

    public static void getHomeTabMessagePause(MyApplication application) {
        SharedPreferences spf = application.getSharedPreferences(DB_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong(LUNCH_STOP_TIME, System.currentTimeMillis());
        editor.apply();
    }

}
