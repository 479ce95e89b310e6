package com.tencent.rtmp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for Tencent LiteAV's RTMP pusher (not served by any registry). Nothing is captured or
 * sent: it keeps its state (URL, quality, pushing, paused) and reports what
 * the SDK would, on the main thread:
 * - startCameraPreview: 1003 camera opened when CAMERA is granted, else -1301;
 * - startPusher(url): returns -1 and stays idle unless url is rtmp://host/...; else pushes and
 *   reports 1001 connected and 1002 push begun, then onNetStatus every 2 s while pushing and not
 *   paused (VIDEO_WIDTH/HEIGHT from the video quality, VIDEO_FPS from the config, SERVER_IP the
 *   URL's host).
 * Events are given to the listener set at delivery time, so setPushListener(null) drops them.
 */
public class TXLivePusher {
    private static final int STATUS_INTERVAL_MS = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private int videoQuality = TXLiveConstants.VIDEO_QUALITY_HIGH_DEFINITION;
    private String url;
    private boolean pushing;
    private boolean paused;

    private final Runnable statusReport = new Runnable() {
        @Override
        public void run() {
            if (pushing && !paused && listener != null) {
                Bundle status = new Bundle();
                int width = videoQuality == TXLiveConstants.VIDEO_QUALITY_STANDARD_DEFINITION ? 360
                        : videoQuality == TXLiveConstants.VIDEO_QUALITY_SUPER_DEFINITION ? 720 : 540;
                status.putInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH, width);
                status.putInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT, width * 16 / 9);
                status.putInt(TXLiveConstants.NET_STATUS_VIDEO_FPS, config.videoFps);
                status.putString(TXLiveConstants.NET_STATUS_SERVER_IP, Uri.parse(url).getHost());
                listener.onNetStatus(status);
            }
            if (pushing) {
                handler.postDelayed(this, STATUS_INTERVAL_MS);
            }
        }
    };

    public TXLivePusher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static int[] getSDKVersion() {
        // The stand-in's own version.
        return new int[]{1, 0, 0, 0};
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setVideoQuality(int quality) {
        this.videoQuality = quality;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        boolean granted = context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            event(TXLiveConstants.PUSH_EVT_OPEN_CAMERA_SUCC, "打开摄像头成功");
        } else {
            event(TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL, "打开摄像头失败");
        }
    }

    /** No picture is ever drawn into the view, so there is no last image to clear. */
    public void stopCameraPreview(boolean clearLastImage) {
    }

    /** The stand-in pushes only the camera (it has no startScreenCapture): nothing to stop. */
    public void stopScreenCapture() {
        Log.d("TXLivePusher", "stopScreenCapture: no screen capture running");
    }

    public int startPusher(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || !"rtmp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            return -1;
        }
        this.url = url;
        pushing = true;
        paused = false;
        event(TXLiveConstants.PUSH_EVT_CONNECT_SUCC, "已经连接推流服务器");
        event(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, "已经与服务器握手完毕,开始推流");
        handler.removeCallbacks(statusReport);
        handler.postDelayed(statusReport, STATUS_INTERVAL_MS);
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
        url = null;
        handler.removeCallbacks(statusReport);
    }

    public boolean isPushing() {
        return pushing;
    }

    public void pausePusher() {
        if (pushing) {
            paused = true;
        }
    }

    public void resumePusher() {
        if (pushing) {
            paused = false;
        }
    }

    /** No camera is open, so there is nothing to switch. */
    public void switchCamera() {
    }

    public String getPushUrl() {
        return url;
    }

    private void event(final int code, final String description) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Bundle param = new Bundle();
                    param.putString(TXLiveConstants.EVT_DESCRIPTION, description);
                    listener.onPushEvent(code, param);
                }
            }
        });
    }
}
