/*
 * Uploads a post (a "dynamic") with its video or images to the server in the background, tracking
 * each upload by its local dynamic ID. onStartCommand queues each DynamicItem for a ServiceHandler
 * on a background thread, which runs requestAddDynamic. That builds the form parameters, posts a
 * notification whose ID is the dynamic ID, and stores the RequestCall in a synchronized map. On
 * completion, clearRequest drops the entry, and results go out as UPLOAD_DYNAMIC_SUCCESS or
 * UPLOAD_DYNAMIC_FAILED broadcasts. Bound clients reach the service through LocalBinder.
 */
package com.norvetra.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norvetra.MyApplication;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.BaseModel;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.ihimee.chs.R;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 上传视频资源后台服务
 */

public class VideoUploadService extends Service {
    private static String TAG = "VideoUploadService";
    /**
     * Message codes that ServiceHandler.handleMessage switches on.
     */
    private final int START_UPLOAD = 10;
    private final int START_UPLOAD_FAILED = 11;
    private final int START_UPLOAD_SUCCESS = 12;//上传成功
    private final int CANCEL_NOTICE = 13;//取消通知
    /**
     * Both broadcasts carry the local ID as "dynamic_id". The success broadcast also carries
     * "new_dynamicId" and "share_url".
     */
    public static final String UPLOAD_DYNAMIC_FAILED = "com.ihimee.dynamic.upload.failed";//上传广播
    public static final String UPLOAD_DYNAMIC_SUCCESS = "com.ihimee.dynamic.upload.success";//上传广播

    private MyApplication application;

    /**
     * Keyed by the decimal string of the dynamic ID. It is wrapped in synchronizedMap because the
     * handler thread writes to it while bound clients call the public methods that read it.
     */
    private Map<String, RequestCall> requestMap;
    private NotificationManager mNM;
    /**
     * Notification标题
     */
    private String mTitle;
    private final IBinder mBinder = new LocalBinder();

    private Looper mServiceLooper;
    /**
     * All START_UPLOAD work runs on this handler's background looper, one message at a time.
     */
    private ServiceHandler mServiceHandler;

    public VideoUploadService() {
    }

    @Override
    public void onCreate() {
        Helper.log(getClass().getName() + "-->onCreate");

        this.application = (MyApplication) this.getApplication();
        requestMap = Collections.synchronizedMap(new HashMap<String, RequestCall>());
        this.mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        HandlerThread thread = new HandlerThread("UploadServiceStart",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread runs until onDestroy quits its looper.
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String dynamicTitle = "";
        Helper.log(getClass().getName() + "-->onStartCommand");
        if (intent != null) {
            // The extra named "dynamic_id" holds the whole Parcelable DynamicItem.
            DynamicItem dynamicItem = intent.getParcelableExtra("dynamic_id");
            dynamicTitle = intent.getStringExtra("DynamicTitle");
            mTitle = dynamicTitle;
            // An upload is queued only when a person is logged in; otherwise the item is logged
            // and dropped.
            if (dynamicItem != null && this.application != null && this.application.getPerson() != null) {
                Message msg = mServiceHandler.obtainMessage();
                msg.what = START_UPLOAD;
                msg.obj = dynamicItem;
                // The title travels in the message's Bundle because a later intent may overwrite
                // mTitle before the handler runs.
                msg.getData().putString("DynamicTitle", dynamicTitle);
                mServiceHandler.sendMessage(msg);

                Helper.log(TAG, "onStartCommand ==return start " + dynamicTitle + ", id:" + dynamicItem.getDynamicID() + ", " + this.application.getPerson().getNickName());
            } else if (this.application != null) {
                Helper.log("onStartCommand =>getPerson :" + this.application.getPerson());
            }
        }

        // START_STICKY lets the system restart the service with a null intent, which the check
        // above covers.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Helper.log(getClass().getName() + "-->onBind");
        return mBinder;
    }

    /**
     * Replaces any handle already stored under the same ID.
     */
    private void addRequest(int dynamicId, RequestCall handle) {
        this.requestMap.put(String.valueOf(dynamicId), handle);
    }

    /**
     * Public so bound clients can cancel an upload; it is also used on the success and failure
     * paths. Whether or not a call was stored, removal of the notification is scheduled one second
     * later, so a final ticker stays briefly visible.
     */
    public void clearRequest(int dynamicId) {
        String key = String.valueOf(dynamicId);
        if (this.requestMap.containsKey(key)) {
            RequestCall mRequestHandle = this.requestMap.get(key);
            mRequestHandle.cancel();
            this.requestMap.remove(key);
        }
        clearNotice(dynamicId);
    }

    private void clearAllRequest() {
        Iterator<Map.Entry<String, RequestCall>> mIterator = this.requestMap.entrySet().iterator();
        while (mIterator.hasNext()) {
            Map.Entry<String, RequestCall> entry = mIterator.next();
            RequestCall requestHandle = entry.getValue();
            requestHandle.cancel();
            mIterator.remove();

            // The notification ID is parsed back from the map key; cancelAll then removes every
            // notification this app posted, including ones not in the map.
            mNM.cancel(Integer.parseInt(entry.getKey()));
        }
        mNM.cancelAll();
    }

    private void clearNotice(int dynamicId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.what = CANCEL_NOTICE;
        msg.obj = dynamicId;
        // The handler cancels the notification after 1000 ms; the int is boxed into msg.obj and
        // unboxed again in handleMessage.
        mServiceHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Returns a copy of the IDs. The loop holds the map's lock, as iterating a
     * Collections.synchronizedMap requires.
     */
    public List<String> getRequestIDList() {
        List<String> requestIds = new ArrayList<>();
        Set<String> keySet = this.requestMap.keySet();
        synchronized (this.requestMap) {
            for (String dynamicId : keySet) {
                requestIds.add(dynamicId);
            }
        }
        return requestIds;
    }

    /**
     * Runs on the handler thread. A VIDEO item sends an optional thumbnail and a required
     * "PicFile1". An IMAGE item scales each picture to a new temp file and sends "PicFile1" to
     * "PicFileN" with PhotoNum N, so three images give PicFile1 to PicFile3. If a file is missing,
     * a failure broadcast and toast are sent and the method returns before any notification or
     * request.
     */
    private void requestAddDynamic(DynamicItem dynamic) {
        final long startTime = System.currentTimeMillis();
        String url = "https://api.upload.example/api/trends_add.ashx";
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", this.application.getKey());
        params.put("Content", dynamic.getContent());
        params.put("Location", dynamic.getCreateLocation());
        params.put("ClassId", dynamic.getVisibleRange());
        params.put("Type", "" + dynamic.getType());

        if (dynamic.getType() == DynamicType.VIDEO.value) {
            DynamicVideo mDynamicVideo = dynamic.getVideoItem();
            params.put("Duration", "" + mDynamicVideo.getDuration());
            try {
                if (!TextUtils.isEmpty(mDynamicVideo.getThumbPath())) {
                    File thumbFile = new File(mDynamicVideo.getThumbPath());
                    params.put("VideoThumb", thumbFile);
                }
                // An empty video path is sent into the catch block below, so it gets the same
                // failure broadcast as a missing file.
                if (TextUtils.isEmpty(mDynamicVideo.getPath())) {
                    throw new FileNotFoundException("NullPointerException");
                }
                File file = new File(mDynamicVideo.getPath());
                params.put("PicFile1", file);
                Helper.log("mDynamicVideo.getPath():" + mDynamicVideo.getPath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();

                Intent intent = new Intent(UPLOAD_DYNAMIC_FAILED);
                intent.putExtra("dynamic_id", dynamic.getDynamicID());
                this.sendBroadcast(intent);
                Helper.toast(VideoUploadService.this, "视频资源已经被删除，无法完成上传");

                return;
            }
        } else if (dynamic.getType() == DynamicType.IMAGE.value) {
            params.put("Type", "" + dynamic.getType());

            ArrayList<BaseImage> images = dynamic.getImagesURL();//images
            params.put("PhotoNum", "" + images.size());
            try {
                for (int i = 0; i < images.size(); i++) {
                    // Any single image that fails to scale aborts the whole upload.
                    String imagePath = Helper.getTempImagePath();
                    ScalePhoto.scalePhoto(images.get(i).getBigImage(), imagePath);

                    params.put("PicFile" + (i + 1), new File(imagePath));
                }
            } catch (Exception e) {
                e.printStackTrace();

                Intent intent = new Intent(UPLOAD_DYNAMIC_FAILED);
                intent.putExtra("dynamic_id", dynamic.getDynamicID());
                this.sendBroadcast(intent);
                Helper.toast(VideoUploadService.this, "图片资源已经被删除，无法完成上传");
                return;
            }

        }

        // The local ID serves as both the notification ID and the map key, so each pending item
        // has its own notification.
        final int dynamicId = dynamic.getDynamicID();

        final Notification mNotification = createNotification();
        mNotification.tickerText = getString(R.string.release_start);
        mNM.notify(dynamicId, mNotification);

        final int dynamicType = dynamic.getType();
        RequestCall requestHandle = IhimeeClient.post(this, url, params, new RequestInterface() {
            // Holds the highest percent shown. Only strictly higher values up to 100 refresh the
            // notification, so reports of 10, 10, 9 and 12 update at 10 and 12. A report of 0 is
            // skipped because createNotification already shows 0 %.
            int progressNum = 0;

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);

                mNotification.tickerText = getString(R.string.release_success);

                mNM.notify(dynamicId, mNotification);

                // An HTTP success can still carry a rejected result; addDynamicHttpSuccess checks
                // the body and chooses the broadcast.
                addDynamicHttpSuccess(dynamicId, jsonObject);

                // Runs whether or not addDynamicHttpSuccess accepted the body.
                releaseSuccess(VideoUploadService.this, dynamicType);
            }

            @Override
            public void onProgress(int percent) {
                super.onProgress(percent);
                if (percent <= 100 && percent > progressNum) {
                    // Only updates while the request is still in the map, so a late progress
                    // report does not re-post a notification that clearRequest has scheduled for
                    // removal.
                    if (VideoUploadService.this.requestMap.containsKey(String.valueOf(dynamicId))) {
                        progressNum = percent;
                        mNotification.contentView.setTextViewText(R.id.notice_desc, getString(R.string.releaseint_str) + " " + progressNum + " %");
                        Helper.log(TAG, "id_" + dynamicId + " onProgress: " + progressNum + " %");
                        mNM.notify(dynamicId, mNotification);
                    }
                }

            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);

                mNotification.tickerText = getString(R.string.release_failure);
                mNM.notify(dynamicId, mNotification);
                // The failure ticker stays for the one-second delay that clearRequest schedules.
                clearRequest(dynamicId);

                Intent intent = new Intent(UPLOAD_DYNAMIC_FAILED);
                intent.putExtra("dynamic_id", dynamicId);
                VideoUploadService.this.sendBroadcast(intent);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                Helper.log(TAG, "uploadServce:===>uploadRunTime:" + (System.currentTimeMillis() - startTime));
            }
        });

        // If the handle is null, nothing is tracked, and onProgress never finds the ID in the map.
        if (requestHandle != null) {
            addRequest(dynamicId, requestHandle);
        }
    }

    private void addDynamicHttpSuccess(int dynamicId, JSONObject response) {
        Helper.log(TAG, " HttpSuccess:" + response.toString());
        Helper.log(TAG, " HttpContext:" + VideoUploadService.this);
        // The Result object's Id replaces the local ID in FriendCache for the current person,
        // along with ShareUrl; the cache is closed straight after. Both IDs go out in the success
        // broadcast.
        BaseModel model = ParseJSON.baseValidate(response);
        if (ParseJSON.baseModel(VideoUploadService.this, model)) {
            clearRequest(dynamicId);

            JSONObject jsonObject = response.optJSONObject("Result");
            // optInt yields 0 when "Id" is missing.
            int newDynamicId = jsonObject.optInt("Id");
            String shareUrl = jsonObject.optString("ShareUrl");

            FriendCache friendCache = new FriendCache(VideoUploadService.this, VideoUploadService.this.application.getPerson().getId());
            friendCache.updateDynamicId(dynamicId, newDynamicId, shareUrl);
            friendCache.close();

            Intent intent = new Intent(UPLOAD_DYNAMIC_SUCCESS);
            intent.putExtra("dynamic_id", dynamicId);
            intent.putExtra("new_dynamicId", newDynamicId);
            intent.putExtra("share_url", shareUrl);
            VideoUploadService.this.sendBroadcast(intent);

        } else {
            clearRequest(dynamicId);

            Intent intent = new Intent(UPLOAD_DYNAMIC_FAILED);
            intent.putExtra("dynamic_id", dynamicId);
            VideoUploadService.this.sendBroadcast(intent);
        }

    }

    /**
     * Lets in-process clients reach clearRequest and getRequestIDList.
     */
    public class LocalBinder extends Binder {
        public VideoUploadService getService() {
            return VideoUploadService.this;
        }
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_UPLOAD) {
                DynamicItem dynamic = (DynamicItem) msg.obj;
                mTitle = msg.getData().getString("DynamicTitle");
                requestAddDynamic(dynamic);
            } else if (msg.what == START_UPLOAD_FAILED) {
                // msg.obj holds a boxed Integer, which the cast unboxes.
                int dynamicID = (int) msg.obj;
                clearRequest(dynamicID);
            } else if (msg.what == CANCEL_NOTICE) {
                int dynamicID = (int) msg.obj;
                mNM.cancel(dynamicID);
            }
        }
    }

    /**
     * Passes the item type to UMengHelper.friendCircle once the server has responded.
     */
    private void releaseSuccess(Context context, int fileType) {
        UMengHelper.friendCircle(context, fileType);
    }

    /**
     * Builds each upload's notification through the legacy fields: a custom layout showing mTitle
     * and "0 %", FLAG_NO_CLEAR so it cannot be swiped away, and a contentIntent wrapping an empty
     * Intent. With request code 0 and FLAG_UPDATE_CURRENT, all uploads share one PendingIntent.
     */
    private Notification createNotification() {
        Notification mNotification = new Notification();
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_upload_notice);
        mRemoteViews.setTextViewText(R.id.notice_title, this.mTitle);
        mRemoteViews.setTextViewText(R.id.notice_desc, getString(R.string.releaseint_str) + " 0 %");

        mNotification.defaults = Notification.DEFAULT_LIGHTS;
        mNotification.flags |= Notification.FLAG_NO_CLEAR;

        mNotification.icon = R.mipmap.ic_launcher;
        mNotification.contentView = mRemoteViews;
        mNotification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        return mNotification;
    }

    @Override
    public void onDestroy() {
        Helper.log(getClass().getName() + " onDestroy");

        // Cancels every tracked request and all notifications. Quitting the looper then discards
        // pending messages, including delayed CANCEL_NOTICE ones that cancelAll has already
        // covered.
        this.clearAllRequest();
        mServiceLooper.quit();
    }
}
