/*
 * Collects static helpers used across the app: logging under fixed tags, toasts that can be
 * requested from any thread, version, locale and network checks, and file paths under BasePath
 * directories. Path helpers call FileManager to create the cache directory before returning a
 * name. savePhoto chains ImageLoader, savePic and a media-scanner broadcast to put a picture in
 * the public media folder. The only persisted state is a first-start flag in SharedPreferences.
 */
package com.norvetra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetra.base.BasePath;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 常用工具: 日志, 提示, 版本, 临时文件路径, 图片保存
 */
public class Helper {

    private static final String TAG = "Norvetra";
    private static final String LIFECYCLE_TAG = "Lifecycle";
    private static final String APP_STATE = "app_state";
    private static final String FIRST_START = "first_start";

    /**
     * String.valueOf lets a null message be logged as the text null.
     */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logLifecycle(String msg) {
        Log.d(LIFECYCLE_TAG, msg);
    }

    public static void toast(final Context context, final String msg) {
        // A null context or an empty message shows nothing.
        if (context == null || TextUtils.isEmpty(msg))
            return;
        // 子线程的提示转到主线程显示
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // Posting to a Handler bound to the main Looper runs the Runnable on the UI thread,
            // where the toast is then created and shown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void toast(Context context, int resId) {
        // A null context is ignored here because getString would otherwise be called on it.
        if (context != null)
            toast(context, context.getString(resId));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string instead of null lets callers display or concatenate the result
            // without a null check.
            return "";
        }
    }

    /**
     * 是否首次启动: 只有第一次调用返回true, 之后都返回false
     */
    public static boolean getAppFirstState(Context context) {
        // On the first call the key is absent, so the default true is returned after false is
        // written; later calls read the stored false. apply writes to disk in the background but
        // updates the in-memory value at once, so a second call in the same process already gets
        // false.
        SharedPreferences spf = context.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE);
        boolean first = spf.getBoolean(FIRST_START, true);
        if (first) {
            spf.edit().putBoolean(FIRST_START, false).apply();
        }
        return first;
    }

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // getLanguage returns only the language part, so both zh_CN and zh_TW count as Chinese.
        return locale != null && "zh".equals(locale.getLanguage());
    }

    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that is present but not
        // yet connected all return false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the full list of running services; each entry is compared by
        // fully qualified class name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (serviceClass.getName().equals(info.service.getClassName()))
                    return true;
            }
        }
        return false;
    }

    public static void hideInputMethod(Activity activity) {
        // Without a focused view there is no window token to hand to the input method manager, so
        // nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest instead of truncating: at density 1.5, 15
        // dp gives 22.5 + 0.5 = 23 px rather than 22.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getCurrentTime(String pattern) {
        // A new SimpleDateFormat on each call avoids sharing an instance of that class between
        // threads; the text follows the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 聊天数据库名: 功能类型 + 用户ID, 每个用户每种会话一个库
     */
    public static String formatDatabaseName(int type, String personId) {
        // For example, type 3 and personId "42" give "42_3".
        return personId + "_" + type;
    }

    /**
     * 单词视频的本地路径 (以地址的hashCode命名, 放在单词目录下)
     */
    public static String formatVideoUrl(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl))
            return "";
        // The name is the String hash of the address with no extension, so the same address always
        // maps to the same file; a negative hash gives a name starting with a minus sign.
        return BasePath.STUDY_PATH_WORD + videoUrl.hashCode();
    }

    public static String getTempImagePath() {
        return getTempPath(".jpg");
    }

    public static String getTempVideoPath() {
        return getTempPath(".mp4");
    }

    public static String getTempVoicePath() {
        return getTempPath(".amr");
    }

    /**
     * 某张图片在缓存目录中的对应路径 (以原路径的MD5命名)
     */
    public static String getImagePath(String imagePath) {
        // The directory is created on each call so the returned path can be written without the
        // caller preparing folders.
        FileManager.getInstance().createDir(BasePath.CACHE_PATH);
        // Hashing the source path keeps the cache name stable: the same source path always yields
        // the same 32 hex characters plus .jpg.
        return BasePath.CACHE_PATH + MD5.encrypt(imagePath) + ".jpg";
    }

    private static String getTempPath(String suffix) {
        FileManager.getInstance().createDir(BasePath.CACHE_PATH);
        // A random UUID gives a new file name on each call, so repeated captures or recordings do
        // not overwrite each other.
        return BasePath.CACHE_PATH + UUID.randomUUID().toString() + suffix;
    }

    /**
     * 保存图片到文件, .png结尾存PNG, 其它存JPEG
     */
    public static boolean savePic(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        // mkdirs creates any missing parent folders; a path with no parent skips this step.
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        // Lower-casing with Locale.US makes ".PNG" match too, whatever the device locale.
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 applies to JPEG; PNG is lossless and ignores it. The return value is
            // compress's own success flag.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把图片(网络地址或本地路径)保存到手机相册
     */
    public static void savePhoto(final Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            toast(context, R.string.util_save_photo_failed);
            return;
        }
        String uri = url.contains("://") ? url : "file://" + url;
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The saved copy goes under BasePath.MEDIA_PATH, with a name that carries the save
                // time to the second.
                String path = BasePath.MEDIA_PATH + "IMG_" + getCurrentTime("yyyyMMdd_HHmmss") + ".jpg";
                if (savePic(loadedImage, path)) {
                    // The scan broadcast asks the media scanner to index the new file so it
                    // appears in the gallery.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                    toast(context, R.string.util_save_photo_success);
                } else {
                    toast(context, R.string.util_save_photo_failed);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                // Any load failure, including an unreachable address, ends with the same failure
                // toast as a failed save.
                toast(context, R.string.util_save_photo_failed);
            }
        });
    }

    /**
     * 去掉TextView中链接的下划线 (须在setText之后调用)
     */
    public static void removeUnderlines(TextView textView) {
        // Plain String text carries no spans, so the method does nothing unless the text is
        // Spannable, for example after setText with a spannable buffer type or after Linkify.
        if (!(textView.getText() instanceof Spannable))
            return;
        Spannable spannable = (Spannable) textView.getText();
        // Each link span is replaced rather than edited: its range is read first, the span is
        // removed, and a subclass with the same URL is set over the same range, so clicks still
        // open the link.
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The underline is turned off after super runs, which keeps the link colour
                    // that URLSpan applies.
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
