package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.service.PushService;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for the JPush client SDK (not served by any registry), with the members the app calls.
 * There is no JPush server: "connected" means init ran and push is not stopped (PushService then
 * runs). The stopped flag, alias and tags are kept in the SharedPreferences file "jpush_standin"
 * (keys "stopped", "alias", "tags" = tags joined by ','), as the SDK keeps them across restarts.
 * setAliasAndTags checks its arguments with JPush's rules and answers the callback on the main
 * thread: 0 on success, 6001 nothing to set, 6002 timeout (init not run: no connection),
 * 6003/6004 alias invalid/too long, 6005/6006 a tag invalid/too long, 6007 over 1000 tags,
 * 6008 tags too long in total, 6012 push stopped.
 * Custom messages arrive as ACTION_MESSAGE_RECEIVED broadcasts with the EXTRA_* keys below.
 */
public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_standin";
    /** Letters, digits, '_', Chinese characters and @!#$&*+=.| (JPush's alias and tag rule). */
    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_\\u4e00-\\u9fa5@!#$&*+=.|]*");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static boolean debugMode;
    private static boolean initialized;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Starts push (unless stopped by stopPush) and opens the stand-in "connection". */
    public static void init(Context context) {
        initialized = true;
        log("init, stopped=" + isPushStopped(context));
        if (!isPushStopped(context)) {
            context.startService(new Intent(context, PushService.class));
        }
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
        context.stopService(new Intent(context, PushService.class));
        log("stopPush");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        context.startService(new Intent(context, PushService.class));
        log("resumePush");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static boolean getConnectionState(Context context) {
        return initialized && !isPushStopped(context);
    }

    /**
     * Replaces the alias and the tags (a null one is left as it was, an empty one clears it) and
     * answers the callback with the stored alias and tags.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, final TagAliasCallback callback) {
        int code = checkAliasAndTags(context, alias, tags);
        SharedPreferences prefs = prefs(context);
        if (code == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            if (alias != null) {
                editor.putString("alias", alias);
            }
            if (tags != null) {
                editor.putString("tags", TextUtils.join(",", tags));
            }
            editor.commit();
        }
        final int result = code;
        final String resultAlias = code == 0 ? prefs.getString("alias", "") : alias;
        final Set<String> resultTags = code == 0 ? storedTags(prefs) : tags;
        log("setAliasAndTags alias=" + alias + ", tags=" + tags + " -> " + result);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(result, resultAlias, resultTags);
                }
            });
        }
    }

    private static int checkAliasAndTags(Context context, String alias, Set<String> tags) {
        if (isPushStopped(context)) {
            return 6012;
        }
        if (alias == null && tags == null) {
            return 6001;
        }
        if (!initialized) {
            return 6002;
        }
        if (alias != null) {
            if (!VALID_NAME.matcher(alias).matches()) {
                return 6003;
            }
            if (alias.getBytes(UTF8).length > 40) {
                return 6004;
            }
        }
        if (tags != null) {
            int total = 0;
            for (String tag : tags) {
                if (TextUtils.isEmpty(tag) || !VALID_NAME.matcher(tag).matches()) {
                    return 6005;
                }
                int length = tag.getBytes(UTF8).length;
                if (length > 40) {
                    return 6006;
                }
                total += length;
            }
            if (tags.size() > 1000) {
                return 6007;
            }
            if (total > 7000) {
                return 6008;
            }
        }
        return 0;
    }

    private static Set<String> storedTags(SharedPreferences prefs) {
        Set<String> tags = new LinkedHashSet<String>();
        String joined = prefs.getString("tags", "");
        if (!TextUtils.isEmpty(joined)) {
            Collections.addAll(tags, joined.split(","));
        }
        return tags;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
