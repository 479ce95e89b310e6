/*
 * Handles JPush custom-message broadcasts. Each received bundle is first forwarded as a debug
 * notice. Its content type and JSON extras are then turned into a bundle for the notification bar
 * and, when the app is judged to be in front, into an in-app PUSH_MESSAGE notice as well. That
 * judgement comes from the running task list. When the chat screen is on top, the bar notification
 * is suppressed but the in-app notice still goes out. Any parsing failure ends handling after the
 * debug notice, and its exception is only printed.
 */
package com.norvetra.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norvetra.chat.ChatActivity;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.Helper;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only custom-message broadcasts are handled; every other action is ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras(); // 接受到消息后获取信息

            if (bundle != null) {
                Helper.log(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

                // Sent before any parsing, so this debug notice goes out even when the fields
                // below are malformed.
                Intent textIntent = new Intent(NoticeAction.PUSH_MESSAGE_TEST);
                textIntent.putExtra("extra_extra", printBundle(bundle));
                NoticeManageCenter.getInstance().sendNotice(textIntent);

                try {
                    String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
                    // The content type must be a decimal integer; a missing or non-numeric value
                    // throws, is caught below, and no notification is shown.
                    int functionType = Integer.valueOf(contentType);

                    String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);

                    // The keys of the extras are lowercased, so they are matched in lowercase; values
                    // such as "webpage" keep their case. A null extra throws here.
                    JSONObject extraObject = new JSONObject(extraStr);
                    JSONObject jsonObject = new JSONObject();
                    for (Iterator<String> keys = extraObject.keys(); keys.hasNext(); ) {
                        String extraKey = keys.next();
                        jsonObject.put(extraKey.toLowerCase(Locale.getDefault()), extraObject.get(extraKey));
                    }

                    // Missing extras get defaults: tabid -1, webpage an empty string, lastid "-1".
                    Bundle pushBundle = new Bundle();
                    pushBundle.putString("title", bundle.getString(JPushInterface.EXTRA_TITLE));
                    pushBundle.putString("content", bundle.getString(JPushInterface.EXTRA_MESSAGE));
                    pushBundle.putInt("function_type", functionType);
                    pushBundle.putInt("tabid", jsonObject.optInt("tabid", -1));
                    pushBundle.putString("webpage", jsonObject.optString("webpage", ""));
                    pushBundle.putString("lastid", jsonObject.optString("lastid", "-1"));

                    String lastID = jsonObject.optString("lastid", "-1");
                    String userid = jsonObject.optString("userid", "-1");
                    Helper.log(TAG, "onReceive - jsonObject:" + jsonObject.toString());
                    Helper.log(TAG, "onReceive - lastID:" + lastID + ", userid:" + userid);

                    // 前台存活
                    if (isLivePackage(context)) {
                        // topTaskName reads only the first running task, while isLivePackage
                        // accepts the app in any of the first twenty. The notification flag is
                        // true in this branch and false in the background branch.
                        if (!topTaskName(context).equals(ChatActivity.class.getName())) {
                            //不是聊天界面才显示通知
                            NoticeBarManager.instance().showNotification(context, pushBundle, true);
                        }

                        // Carries the raw extras string, with its original key case, alongside the
                        // parsed fields.
                        if (!TextUtils.isEmpty(extraStr)) {
                            Intent mIntent = new Intent(NoticeAction.PUSH_MESSAGE);
                            mIntent.putExtra("function_type", functionType);
                            mIntent.putExtra("extra_extra", extraStr);
                            mIntent.putExtra("title", bundle.getString(JPushInterface.EXTRA_TITLE));
                            mIntent.putExtra("content", bundle.getString(JPushInterface.EXTRA_MESSAGE));
                            mIntent.putExtra("tabid", jsonObject.optInt("tabid", -1));
                            mIntent.putExtra("webpage", jsonObject.optString("webpage", ""));
                            mIntent.putExtra("lastid", jsonObject.optString("lastid", "-1"));

                            NoticeManageCenter.getInstance().sendNotice(mIntent);
                        }
                    } else {
                        // 前台不存活
                        NoticeBarManager.instance().showNotification(context, pushBundle, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Both catch blocks only print the trace, so the broadcast ends with whatever
                    // notices were already sent.
                    e.printStackTrace();
                }

            }
        }

    }

    // 打印Bundle消息
    private static String printBundle(Bundle bundle) {
        // Writes one line per key. The notification id is read as an int and every other value as
        // a string, so a non-string value under any other key prints as null.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 判断前台存活
    private boolean isLivePackage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at the top activity of up to twenty running tasks; a match in any of them counts
        // as alive, not only a match in the frontmost one.
        List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo info : appTask) {
            if (context.getPackageName().equals(info.topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    // 获取存活的Activity Name
    private String topTaskName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the class name of the top activity in the first running task, or null when the
        // list is null or empty.
        List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
        if (appTask != null && appTask.size() > 0) {
            return appTask.get(0).topActivity.getClassName();
        }
        return null;
    }
}
