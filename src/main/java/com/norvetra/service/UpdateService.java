/*
 * Downloads an APK update in a started service, shows progress in a custom notification with a
 * close button, and opens the system installer when the file is ready. Callers use downloadApk,
 * and onStartCommand passes the URL to download. That method either installs a saved APK that is
 * newer than the running app, or fetches the file into the cache directory and copies it to the
 * resource directory on success. A non-null mRequestCall marks a download in progress. The close
 * button's broadcast and onDestroy both end in cancelDownload.
 */
package com.norvetra.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.download.CustomFileCallBack;
import com.ihimee.chs.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class UpdateService extends Service {
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Built once in onCreate and reused by every alert, so changes persist between states:
     * successAlert hides close_btn and desc_view, and only updateProgress(0) shows them again.
     */
    private RemoteViews contentView;

    /**
     * These strings serve both as the IntentFilter actions and as the action of the close button's
     * broadcast Intent, so the two must match for the receiver to fire.
     */
    private String CANCEL_DOWNLOAD = "cancel_download";
    private String INSTALL_ACTION = "click_install";

    /**
     * Set by download before any install or copy; installApk and the download callback read it, so
     * they depend on download having run first.
     */
    private String apkFilePath;

    /**
     * Non-null means a download was started; download treats that as "already downloading", and
     * cancelDownload resets it to null.
     */
    private RequestCall mRequestCall;

    /**
     * Every state of the download uses this one ID, so each notify replaces the previous
     * notification instead of adding another.
     */
    private int UPDATE_NOTICE_ID = 10086;

    // 接收取消下载/点击安装的广播
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {  // 当广播接收者接收到广播时触发该方法
            System.out.println("Received Cancelled Event:" + intent.getAction());
            // The close button's PendingIntent sends CANCEL_DOWNLOAD, which arrives here.
            if (intent.getAction().equals(CANCEL_DOWNLOAD)) {
                cancelDownload();
            } else if (intent.getAction().equals(INSTALL_ACTION)) {
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
//创建一个意图过滤器
        IntentFilter filter = new IntentFilter(CANCEL_DOWNLOAD);
        filter.addAction(INSTALL_ACTION);
//让服务包含这个广播接收者
        registerReceiver(mBroadcastReceiver, filter);

        this.mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        this.mBuilder = new NotificationCompat.Builder(this);

        this.contentView = new RemoteViews(getPackageName(), R.layout.update_app_layout);

        Intent intent = new Intent(CANCEL_DOWNLOAD);

        // With request code 1 and FLAG_UPDATE_CURRENT, a matching PendingIntent that already
        // exists is reused and its extras are refreshed, rather than a second one being created.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        this.contentView.setOnClickPendingIntent(R.id.close_btn, cancelIntent);

        mBuilder.setContent(this.contentView);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
    }

    /**
     * Puts the URL under the "url" extra that onStartCommand reads and starts the service,
     * creating it if it is not running.
     */
    static public void downloadApk(Context context, String tempApkPathUrl) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("url", tempApkPathUrl);
        context.startService(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Helper.log("onStartCommand:" + UPDATE_NOTICE_ID);
        // Removes any earlier success or failure notice before a new request is handled.
        mNotifyManager.cancel(UPDATE_NOTICE_ID);

        // 服务被系统重启时intent可能为null
        final String apkUrl = intent == null ? null : intent.getStringExtra("url");
        if(!TextUtils.isEmpty(apkUrl)) {
            download(apkUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void download(String url) {

        // A second start during a download only toasts and re-posts the current notification; no
        // new request is made.
        if (mRequestCall != null) {//如果请求对象存在，说明已经请求了下载。
            Helper.toast(UpdateService.this, getString(R.string.downloading));

            mBuilder.setTicker(getString(R.string.downloading));

            mNotifyManager.notify(UPDATE_NOTICE_ID, mBuilder.build());
            return;
        }

        // Fallback name when the URL does not end in ".apk". Otherwise the last path segment is
        // used, so ".../files/app-2.apk" gives "app-2.apk".
        String apkName = "jxzs.apk";

        // The same URL always maps to the same cache file name, which is deleted before each fresh
        // download; a negative hash gives a name like "-123.apk".
        String apkTempName = String.valueOf(url.hashCode()) + ".apk";

        if (url.endsWith(".apk")) {
            String[] splitName = url.split("/");
            apkName = splitName[splitName.length - 1];
        }
        String dirPath = BasePath.RESOURCE_PATH;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // No separator is added, so RESOURCE_PATH must end with one.
        apkFilePath = dirPath + apkName;

        // A file already at the target path is reused only if apkFileDownloaded finds it newer
        // than the installed app; otherwise it is deleted and fetched again.
        if (apkFileDownloaded(apkFilePath)) {
            //apk文件已下载
            installApk();
        } else {
            //先删除本地缓存的重新下载
            FileManager.getInstance().deleteFile(apkFilePath);
            File apkTempFile = new File(BasePath.CACHE_PATH, apkTempName);
            if (apkTempFile.exists()) {
                apkTempFile.delete();
            }

            Helper.toast(UpdateService.this, getString(R.string.download_start));

            // Assigned before execute, so a start that arrives during the transfer sees a download
            // in progress.
            mRequestCall = OkHttpUtils
                    .get()
                    .url(url)
                    .build();

            mRequestCall.execute(new CustomFileCallBack(BasePath.CACHE_PATH, apkTempName) {
                // Starts at -1 so that the first whole percent, including 0, passes the change
                // check.
                int oldProgress = -1;

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    updateProgress(0);
                }

                @Override
                public void inProgress(float progress, long total) {
                    // progress is a fraction from 0 to 1, so 0.537 becomes 53. The notification is
                    // rebuilt only when the whole percent changes.
                    int percent = (int) (progress * 100);
                    if (oldProgress != percent) {
                        oldProgress = percent;
                        updateProgress(percent);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A cancelled call (from the close button or onDestroy) ends without a failure
                    // notice; only other errors show one.
                    if (!call.isCanceled()) {
                        failedAlert(getString(R.string.download_failed_msg));
                    }
                    // Ends the service, so onDestroy runs cancelDownload afterwards.
                    stopSelf();
                }

                @Override
                public void onResponse(File file) {
                    File apkFile = new File(apkFilePath);
                    File dirFile = new File(apkFile.getParent());
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    // Install runs only if the copy from the cache temp file reports success;
                    // otherwise the service just stops.
                    boolean success = FileManager.getInstance().fileChannelCopy(file, apkFile);
                    if (success) {
                        Helper.log("fileSize:" + FileManager.getInstance().formatFileSize(apkFile.length()) + ", " + apkFile.length());
                        successAlert(getString(R.string.download_success_msg));
                        installApk();
                    }
                    stopSelf();
                }
            });
        }
    }

    /**
     * Called only from onError, after mRequestCall has been assigned. It shows noticeTitle as a
     * notification the user can clear and stops the call.
     */
    private void failedAlert(String noticeTitle) {
        mNotifyManager.cancel(UPDATE_NOTICE_ID);

        mBuilder.setTicker(noticeTitle);

        contentView.setTextViewText(R.id.desc_view, "");
        contentView.setTextViewText(R.id.title, noticeTitle);
        Notification notify = mBuilder.build();
        // Assigning rather than OR-ing replaces any flags the builder set.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(UPDATE_NOTICE_ID, notify);

        mRequestCall.cancel();
    }

    /**
     * Tolerates a null call. Resetting the field lets a later start begin a new download.
     */
    private void cancelDownload() {
        if (mRequestCall != null) {
            mRequestCall.cancel();
        }
        mNotifyManager.cancel(UPDATE_NOTICE_ID);


        mRequestCall = null;
    }

    private void successAlert(String noticeTitle) {
        contentView.setTextViewText(R.id.title, noticeTitle);
        contentView.setTextViewText(R.id.desc_view, "");
        // These stay hidden until updateProgress(0) runs for the next download.
        contentView.setViewVisibility(R.id.close_btn, View.GONE);
        contentView.setViewVisibility(R.id.desc_view, View.GONE);
        Notification notify = mBuilder.build();
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(UPDATE_NOTICE_ID, notify);
    }


    /**
     * 修改进度通知栏
     *
     * @param progress 下载进度百分比
     */
    private void updateProgress(int progress) {
        // Progress 0 marks a new download, so the close button and description that successAlert
        // may have hidden are restored.
        if (progress == 0) {
            mBuilder.setTicker(getString(R.string.download_start));
            contentView.setViewVisibility(R.id.close_btn, View.VISIBLE);
            contentView.setViewVisibility(R.id.desc_view, View.VISIBLE);
        }
        // For progress 42, the downloading_res format string is filled with 42.
        String noticeTitle = String.format(getString(R.string.downloading_res), progress);
        contentView.setTextViewText(R.id.desc_view, noticeTitle);
        contentView.setTextViewText(R.id.title, getString(R.string.app_name));

        Helper.log("fileSize inProgress:" + noticeTitle);

        Notification notify = mBuilder.build();
        // FLAG_NO_CLEAR keeps the progress notification from being swiped away while the transfer
        // runs.
        notify.flags = Notification.FLAG_NO_CLEAR;

        mNotifyManager.notify(UPDATE_NOTICE_ID, notify);
    }

    private void installApk() {
        File file = new File(apkFilePath);
        // Nothing happens if the file is absent.
        if (!file.exists()) {
            return;
        }
        // 跳转到新版本安装界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {            //判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //从Service启动Activity需要新任务栈
            String provider = getPackageName() + ".provider";
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), provider, file);//通过FileProvider创建一个content类型的Uri
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // FLAG_ACTIVITY_NEW_TASK is set on both branches because a Service has no task to launch
        // an activity into.
        startActivity(intent);
    }

    /**
     * @param apkPath apk缓存文件地址
     * @return 已下载的apk是否比当前版本新
     */
    private boolean apkFileDownloaded(String apkPath) {
        // Returns true only when the archive parses, its label equals this app's app_name, and it
        // is newer. Newer means a higher versionCode, or an equal code and a versionName that
        // sorts later by String.compareTo. For example, codes 5 and 5 with names "1.2" and "1.3"
        // give true. The comparison goes character by character, so "1.10" sorts before "1.9".
        PackageManager pm = getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            /* 必须加这两句，不然下面取应用名称会出错。
             * 因为这是一个新的应用程序,没有基准路径 */
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            String packageName = appInfo.packageName; // 得到安装包名称
            String appName = pm.getApplicationLabel(appInfo).toString(); // 得到应用名称
            String version = pkgInfo.versionName; // 得到版本信息
            int versionCode = pkgInfo.versionCode; // 得到版本信息

            String currentAppName = getString(R.string.app_name);

            if (!currentAppName.equals(appName)) {
                return false;
            }

            try {
                // Looks up the running app's own version; a NameNotFoundException falls through to
                // false.
                PackageInfo currentPackage = pm.getPackageInfo(getPackageName(), 0);
                int currentCode = currentPackage.versionCode;
                String currentName = currentPackage.versionName;

                String pkgInfoStr = String.format("fileSize PackageName:%s, Vesion: %s, AppName: %s, versionCode: %d", packageName, version, appName, versionCode);
                Helper.log(pkgInfoStr);

                // 版本号为准；版本号相同时才比较版本名
                return currentCode < versionCode || (currentCode == versionCode && version != null
                        && currentName.compareTo(version) < 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return false;

    }

    /**
     * The service is started only, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancels any running download and removes the notification before the receiver is
        // unregistered.
        cancelDownload();
        System.out.println("Received Cancelled onDestroy");
        //在销毁广播接收者的时候一定要取消注册
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
