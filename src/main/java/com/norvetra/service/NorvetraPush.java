/*
 * Registers the device with JPush under an alias and a tag set built from a comma-separated class
 * id string, and skips the call when the same pair is already cached in the SHARE_USER
 * preferences. On success, the result callback writes the alias and the comma-joined tags that
 * JPush reports back to that cache. On code 6002 it clears the cache and posts a message that
 * makes the handler call registerPush again after sixty seconds. The remaining methods pass
 * straight through to JPushInterface or report the cached values as text. Callers go through
 * getInstance(), so one handler and its pending retries serve all of them.
 */
package com.norvetra.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.service.PushService;

import com.norvetra.base.model.Base;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.util.Helper;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Singleton wrapper around JPush that caches the last alias and tag string registered, under
 * Base.PUSH_ALIAS and Base.PUSH_TAG in the AppConfigUtil.SHARE_USER preferences.
 */
public class NorvetraPush {

    private static final String TAG = "JPush";
    /**
     * Message code the handler matches to run a delayed registration retry.
     */
    private final int MSG_SET_ALIAS = 1001;
    private static NorvetraPush mNorvetraPush;
    private Handler mHandler;

    private NorvetraPush() {
        // Handler() binds to the looper of the thread that constructs it, so the first
        // getInstance() call must run on a thread that has a looper; delayed retries run on that
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case MSG_SET_ALIAS:
                        // The context, alias and joined tag string here are the ones packed by the
                        // 6002 branch of registerPush.
                        Context context = (Context) msg.obj;
                        String alias = msg.getData().getString(Base.PUSH_ALIAS);
                        String classId = msg.getData().getString(Base.PUSH_TAG);

                        Helper.log(TAG, "----JPush-setAliasAndTags handler alias:" + alias + ", classId:" + classId);
                        registerPush(context, alias, classId);
                        break;
                    default:
                        Helper.log(TAG, "----JPush-setAliasAndTags Unhandled msg - " + msg.what);
                }
            }
        };
    }

    /**
     * Lazily creates the single instance without synchronization, so the first caller's thread
     * decides which looper the handler uses.
     */
    public static NorvetraPush getInstance() {
        if (mNorvetraPush == null) {
            mNorvetraPush = new NorvetraPush();
        }
        return mNorvetraPush;
    }

    public void init(Context context) {
        // Debug mode is switched on unconditionally before JPush starts.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
    }

    public void registerPush(Context context, String alias, String classId) {
        // If JPush is stopped, it is restarted before registering, so registerPush also works
        // after stopPush.
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.init(context);
            JPushInterface.resumePush(context);
        }

        // A null alias becomes an empty string, so it can be compared with the cached value and
        // passed to JPush.
        if (TextUtils.isEmpty(alias)) alias = "";

        final String registerAlias = alias;
        // Example: classId "3,7,3" yields the tags {3, 7} in first-seen order; a null or empty
        // classId yields an empty set.
        final Set<String> tags = parseClass(classId);
        Helper.log(TAG, "---registerPush - " + registerAlias + ", " + classId);

        SharedPreferences mShare = context.getSharedPreferences(AppConfigUtil.SHARE_USER, Context.MODE_PRIVATE);
        String mAlias = mShare.getString(Base.PUSH_ALIAS, "");
        String mTag = mShare.getString(Base.PUSH_TAG, "");

        // Compares against the raw classId, not the parsed set, and both cached values default to
        // an empty string. Example: alias "" with classId "" matches a never-filled cache and
        // returns without contacting JPush, while classId "3,7,3" never equals the stored "3,7",
        // so it registers again on each call.
        if (mAlias.equals(registerAlias) && mTag.equals(classId)) {
            Helper.log(TAG, "---JPush -之前已经注册过");
            return;
        }

        JPushInterface.setAliasAndTags(context, registerAlias, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // The alias and tags in this callback are the ones JPush reports back, and they
                // are what gets cached.
                switch (code) {
                    case 0:
                        SharedPreferences share = context.getSharedPreferences(AppConfigUtil.SHARE_USER, Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEditor = share.edit();
                        mEditor.putString(Base.PUSH_ALIAS, alias);

                        String tagStr = parseTags(tags);

                        mEditor.putString(Base.PUSH_TAG, tagStr);
                        mEditor.apply();
                        Helper.log(TAG, "----JPush-setAliasAndTags Success:" + alias);
                        break;
                    // The cache is cleared first, so the retried registerPush cannot stop at the
                    // already-registered check.
                    case 6002:
                        SharedPreferences share2 = context.getSharedPreferences(AppConfigUtil.SHARE_USER, Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEditor2 = share2.edit();
                        mEditor2.remove(Base.PUSH_ALIAS);
                        mEditor2.remove(Base.PUSH_TAG);
                        mEditor2.apply();

                        Helper.log(TAG, "----JPush-setAliasAndTags timeout, Try again after 60s.");

                        // Example retry payload: alias "u1" and tags {3, 7} are packed as "u1" and
                        // "3,7", which parseClass turns back into the same set. The context stays
                        // in msg.obj until the handler runs.
                        Message msg = new Message();
                        msg.what = MSG_SET_ALIAS;
                        Bundle data = new Bundle();
                        data.putString(Base.PUSH_ALIAS, alias);
                        String tempTagStr = parseTags(tags);
                        data.putString(Base.PUSH_TAG, tempTagStr);
                        msg.setData(data);
                        msg.obj = context;
                        mHandler.sendMessageDelayed(msg, 1000 * 60);
                        break;
                    default:
                        // Any other code is only logged: the cache keeps its previous values and
                        // no retry is scheduled.
                        Helper.log(TAG, "----JPush-setAliasAndTags un-error-->code:" + code);
                }
            }
        });

    }

    public void stopPush(Context context) {
        JPushInterface.stopPush(context);
    }

    public boolean isPushStopped(Context context) {
        return JPushInterface.isPushStopped(context);
    }

    public boolean getConnectionState(Context context) {
        return JPushInterface.getConnectionState(context);
    }

    public boolean isServiceRunning(Context context) {
        return Helper.isServiceRunning(context, PushService.class);
    }

    public String getPushTagAndAlias(Context context) {
        SharedPreferences mShare = context.getSharedPreferences(AppConfigUtil.SHARE_USER, Context.MODE_PRIVATE);
        // Missing keys, for example after a 6002 clear or before any success, fall back to a fixed
        // placeholder string.
        String mAlias = mShare.getString(Base.PUSH_ALIAS, "注册失败");
        String mTag = mShare.getString(Base.PUSH_TAG, "注册失败");

        StringBuilder sbTag = new StringBuilder();
        sbTag.append("Alias:").append(mAlias).append('\n');
        sbTag.append("mTag:").append(mTag).append('\n');

        return sbTag.toString();
    }

    /**
     * Splits on commas and drops duplicates while keeping first-seen order; an inner empty piece,
     * as in "3,,7", is kept as an empty tag.
     */
    private Set<String> parseClass(String classId) {
        Set<String> tags = new LinkedHashSet<String>();
        if (!TextUtils.isEmpty(classId)) {
            String[] array = classId.split(",");
            for (int i = 0; i < array.length; i++) {
                tags.add(array[i]);
            }
        }
        return tags;
    }

    /**
     * Inverse of parseClass: joins the tags in iteration order and trims the trailing comma, so an
     * empty set gives an empty string.
     */
    private String parseTags(Set<String> tags) {
        Iterator<String> iter = tags.iterator();
        StringBuilder sb = new StringBuilder();
        while (iter.hasNext()) {
            sb.append(iter.next()).append(",");
        }
        String classStr = sb.toString();
        if (classStr.endsWith(",")) classStr = classStr.substring(0, sb.length() - 1);

        return classStr;
    }
}
