/*
 * Runs a live broadcast screen: it shows a room web page over a camera preview and pushes camera
 * and microphone to the stream URL carried in the launching intent's LiveInfo. onCreate sets up
 * the top bar and web fragment, then asks the permissions dispatcher for six runtime permissions.
 * Only once they are granted does initLiveLayout build the pusher and start pushing. Pusher
 * callbacks feed a capped text log and a status panel, and failure events stop the push and show a
 * retry button. Lifecycle methods pause and resume the push, hold a bright-screen wake lock while
 * resumed, and save the camera side in shared preferences.
 */
package com.norvetra.live;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvetra.WebFragment;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.text.SimpleDateFormat;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * RecorderActivityPermissionsDispatcher calls the four annotated package-private handlers below,
 * depending on the grant outcome, so they must stay reachable from that class in the same package.
 */
@RuntimePermissions
public class RecorderActivity extends BaseFragmentActivity implements ITXLivePushListener {
    private static final String TAG = "RecorderActivity";

    /**
     * Runs only after every listed permission is granted, whether already held or granted in the
     * result callback; it is the sole path into initLiveLayout, so the pusher, config and log
     * views stay null until then.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void checkLivePermission() {
        initLiveLayout();
    }

    /**
     * Called when the system reports that a rationale should be shown; confirming re-issues the
     * system request, while dismissing routes to checkLivePermissionDenied, which closes the
     * screen.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void checkLivePermissionTips(final PermissionRequest request) {
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_live), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                request.proceed();
            }

            @Override
            public void onClearClick() {
                request.cancel();
            }
        });
    }

    /**
     * Denial closes the screen, since initLiveLayout is never reached without the full permission
     * set.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void checkLivePermissionDenied() {
        finish();
    }

    /**
     * Once the system will no longer prompt, the dialog offers the app's settings page instead;
     * choosing it leaves this activity open with no pusher, while dismissing closes it.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void checkLivePermissionNeverDenied() {
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_live), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(RecorderActivity.this);
            }

            @Override
            public void onClearClick() {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here lets the dispatcher match its request code and route the result to the
        // annotated handlers.
        RecorderActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Key under which the camera side is stored in the "CAMERA" preferences file.
     */
    private final String CAMERA_TAG = "camera_tag";
    private WebFragment mWebFragment;

    /**
     * Current camera side; replaced by the saved value in initLiveLayout, flipped by the top bar's
     * right button and written back in onStop.
     */
    private boolean mFrontCamera = true;
    /**
     * Event log shown in mLogViewEvent; appendEventLog trims it from the front once it passes
     * mLogMsgLenLimit characters.
     */
    protected StringBuffer mLogMsg = new StringBuffer("");
    private final int mLogMsgLenLimit = 3000;
    /**
     * Number of network-busy events seen; it is only written to logcat.
     */
    private int mNetBusyCount = 0;
    private LiveInfo liveInfo;
    private PowerManager.WakeLock mWakeLock;
    private TXLivePusher mLivePusher;
    private TXLivePushConfig mLivePushConfig;
    private ImageView afreshBtn;

    private TextView mNetBusyTips;
    private ScrollView mScrollView;
    private Handler mNetBusyHandler;
    public TextView mLogViewEvent;
    public TextView mLogViewStatus;
    private TXCloudVideoView mCaptureView;
    /**
     * Pauses the push while a call rings or is active and resumes it when the line goes idle;
     * registered in initLiveLayout and unregistered in onDestroy.
     */
    final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (mLivePusher != null) {
                        mLivePusher.resumePusher();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mLivePusher != null) {
                        mLivePusher.pausePusher();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        // The title, room id, video quality and push URL all come from this parcel, so without it
        // the screen closes before anything is built.
        liveInfo = getIntent().getParcelableExtra(LivePlayerUtils.APP_INFO);
        if (liveInfo == null) {
            finish();
        } else {
            initTopbar();
            initWebFragment();
            // The web page is loaded regardless of the permission outcome; only the camera and
            // push depend on it.
            RecorderActivityPermissionsDispatcher.checkLivePermissionWithCheck(this);
        }
    }

    private void initTopbar() {
        TopBar topbar = (TopBar) findViewById(R.id.top_bar);
        topbar.setRightBackground(R.drawable.live_icon_change);
        topbar.setTitle(liveInfo.getTitle());
        topbar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {
                // Both are null until permissions are granted, so before that the button does
                // nothing.
                if (mLivePushConfig == null || mLivePusher == null) {
                    return;
                }
                // 切换摄像头调整这个配置
                mFrontCamera = !mFrontCamera;
                // Touch focus is turned on whenever the back camera is chosen; choosing the front
                // camera leaves the setting as it was.
                if (!mFrontCamera) {
                    mLivePushConfig.setTouchFocus(true);
                }
                // While pushing, the live camera flips and the config follows it, so a restart keeps
                // the camera. When stopped, only the config changes, and startPublishRtmp applies
                // it on the next start.
                if (mLivePusher.isPushing()) {
                    mLivePusher.switchCamera();
                    mLivePushConfig.setFrontCamera(mFrontCamera);
                } else {
                    mLivePushConfig.setFrontCamera(mFrontCamera);
                }
            }
        });
    }

    private void initWebFragment() {
        findViewById(R.id.drag_live_layout).setVisibility(View.VISIBLE);
        // The room id and the value from getKey() fill the two positional slots of the page
        // address.
        String webUrl = String.format("https://mapi.live.example/api/v3/applive/ShowLiveInfo?roomid=%1$s&key=%2$s", liveInfo.getRoomID(), getKey());
        // The fragment is built once; later calls reuse it with the address it was first given.
        if (mWebFragment == null) {
            mWebFragment = WebFragment.getInstance(webUrl, null);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.webview_content, mWebFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void initLiveLayout() {
        mLogViewEvent = (TextView) findViewById(R.id.logViewEvent);
        mLogViewStatus = (TextView) findViewById(R.id.logViewStatus);
        mCaptureView = (TXCloudVideoView) findViewById(R.id.video_view);

        mCaptureView.disableLog(true);
        mNetBusyTips = (TextView) findViewById(R.id.netbusy_tv);
        // The status and log panels start hidden; the log button below toggles both together.
        mLogViewStatus.setVisibility(View.GONE);
        mLogViewStatus.setMovementMethod(new ScrollingMovementMethod());
        mLogViewEvent.setMovementMethod(new ScrollingMovementMethod());
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mScrollView.setVisibility(View.GONE);

        afreshBtn = ((ImageView) findViewById(R.id.afresh_start_btn));
        afreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the failure banner and reruns the full start sequence, which also
                // clears the log.
                disStopLiveTips();
                startPublishRtmp();
            }
        });
        TextView btnLog = (TextView) findViewById(R.id.show_log_btn);
        btnLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLogViewStatus.getVisibility() == View.GONE) {
                    mLogViewStatus.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.VISIBLE);
                    // The log text is copied into the view when the panel opens; after that
                    // onPushEvent refreshes it only while the panel stays visible.
                    mLogViewEvent.setText(mLogMsg);
                    scroll2Bottom(mScrollView, mLogViewEvent);
                } else {
                    mLogViewStatus.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.GONE);
                }
            }
        });
        // clearLog overwrites this text on every start, and onNetStatus replaces it with status
        // lines.
        mLogViewStatus.setText("Log File Path:" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/txRtmpLog");

        // Restores the camera side saved by the last onStop, defaulting to front.
        mFrontCamera = isFrontCamera();
        mLivePusher = new TXLivePusher(this);
        mLivePushConfig = new TXLivePushConfig();
        mLivePushConfig.setFrontCamera(mFrontCamera);
        // Hardware encoding is requested (1) from Android 4.3 (API 18) up; older devices get
        // software encoding (0).
        mLivePushConfig.setHardwareAcceleration(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 1 : 0);
        mLivePusher.setConfig(mLivePushConfig);
        mLivePusher.setVideoQuality(liveInfo.getVideoQuality());

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state listening begins only here, after the phone-state permission is granted.
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

        startPublishRtmp();
    }

    public static void scroll2Bottom(final ScrollView scroll, final View inner) {
        if (scroll == null || inner == null) {
            return;
        }
        // Aligns the bottom of inner with the bottom of scroll: inner 900 px in a 400 px scroll
        // gives offset 500, while content shorter than the scroll clamps to 0. It uses the heights
        // measured at the last layout pass.
        int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
        if (offset < 0) {
            offset = 0;
        }

        scroll.scrollTo(0, offset);
    }

    protected void appendEventLog(int event, String message) {
        // The event number reaches logcat only; the kept log stores a timestamp and the message.
        String eventMsg = "receive event: " + event + ", " + message;
        Log.d(TAG, eventMsg);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        String date = sdf.format(System.currentTimeMillis());

        // 防止log过长OOM
        while (mLogMsg.length() > mLogMsgLenLimit) {
            int idx = mLogMsg.indexOf("\n");
            if (idx == 0) {
                idx = 1;
            }

            mLogMsg = mLogMsg.delete(0, idx);
        }

        mLogMsg = mLogMsg.append("\n" + "[" + date + "]" + message);
    }

    protected String getNetStatusString(Bundle status) {
        // Lays out a fixed-width three-by-three grid plus a final two-column row; Bundle.getInt
        // returns 0 for absent keys, so missing stats show as 0.
        String statusStr = String.format("%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-12s",
                "CPU:" + status.getString("CPU_USAGE"),
                "RES:" + status.getInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH) + "*" + status.getInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT),
                "SPD:" + status.getInt("NET_SPEED") + "Kbps",
                "JIT:" + status.getInt("NET_JITTER"),
                "FPS:" + status.getInt(TXLiveConstants.NET_STATUS_VIDEO_FPS),
                "ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps",
                "QUE:" + status.getInt("CODEC_CACHE") + "|" + status.getInt("CACHE_SIZE"),
                "DRP:" + status.getInt("CODEC_DROP_CNT") + "|" + status.getInt("DROP_SIZE"),
                "VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + status.getString(TXLiveConstants.NET_STATUS_SERVER_IP),
                "AVRA:" + status.getInt("SET_VIDEO_BITRATE"));
        return statusStr;
    }

    protected void clearLog() {
        // The buffer is emptied in place rather than replaced; the status view is wiped too, which
        // removes the log-path text set in initLiveLayout.
        mLogMsg.setLength(0);
        mLogViewEvent.setText("");
        mLogViewStatus.setText("");
    }

    private void showStopLiveTips() {
        afreshBtn.setVisibility(View.VISIBLE);
        mNetBusyTips.setVisibility(View.VISIBLE);
        mNetBusyTips.setTextColor(Color.RED);
        mNetBusyTips.setText("网络无法连接，请重试");
    }

    private void disStopLiveTips() {
        afreshBtn.setVisibility(View.GONE);
        mNetBusyTips.setVisibility(View.GONE);
        mNetBusyTips.setTextColor(Color.WHITE);
        mNetBusyTips.setText("");
    }

    private boolean startPublishRtmp() {
        boolean startSucc = true;
        mCaptureView.setVisibility(View.VISIBLE);
        // Reapplying the config here picks up a camera flip or other config change made while no
        // push was running.
        mLivePusher.setConfig(mLivePushConfig);
        // onPushEvent和onNetStatus是两个回调，PushEvent主要是来反馈服务器的连接情况，
        // 而onNetStatus主要是反馈设备状态如CPU和网络负载，另外也会反馈一些视频相关的信息，
        // 如视频宽和高，视频码率和帧率等。
        mLivePusher.setPushListener(this);
        mLivePusher.startCameraPreview(mCaptureView);

        mLivePusher.startPusher(liveInfo.getLiveUrl());
        Helper.log("startPusher");

        // The log is cleared on every start, so a retry drops the previous session's entries
        // before the SDK version line is written.
        clearLog();
        int[] versions = TXLivePusher.getSDKVersion();
        if (versions != null && versions.length >= 4) {
            mLogMsg.append(String.format("rtmp sdk version:%d.%d.%d.%d ", versions[0], versions[1], versions[2], versions[3]));
            mLogViewEvent.setText(mLogMsg);
        }

        appendEventLog(0, "点击推流按钮！");
        return startSucc;
    }

    private void stopPublishRtmp() {
        mLivePusher.stopCameraPreview(true);
        mLivePusher.stopScreenCapture();
        // The listener is detached before stopPusher, so onPushEvent is no longer registered for
        // this session.
        mLivePusher.setPushListener(null);
        mLivePusher.stopPusher();

        mCaptureView.setVisibility(View.GONE);
        // Resets hardware acceleration to the same API-based choice made in initLiveLayout before
        // the next startPublishRtmp.
        mLivePushConfig.setHardwareAcceleration(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? 0 : 1);

        if (null != mLivePushConfig) {
            mLivePushConfig.setPauseImg(null);
        }
    }

    private void showNetBusyTips(final String tipsMsg) {
        if (null == mNetBusyHandler) {
            mNetBusyHandler = new Handler(Looper.getMainLooper());
        }
        // If the tip view is already shown, the new message is dropped rather than replacing it;
        // the failure banner shares this view, so tips are suppressed while it is up. A shown tip
        // hides itself after 5 seconds.
        if (!mNetBusyTips.isShown()) {
            mNetBusyTips.setText(tipsMsg);
            mNetBusyTips.setVisibility(View.VISIBLE);
            mNetBusyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNetBusyTips.setVisibility(View.GONE);
                }
            }, 5 * 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web page's history; only when it cannot go back does it ask to
        // confirm leaving.
        if (mWebFragment != null && mWebFragment.canGoBack()) {
            mWebFragment.goBack();
        } else {
            DialogUtil.showSimpleSureDialog(this, "真的要退出直播吗？", "退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCaptureView != null) {
            mCaptureView.onResume();
        }
        if (mLivePusher != null) {
            // Both objects are null until permissions are granted, hence the checks here and in
            // onStop.
            mLivePusher.resumePusher(); // 启动推流之后再次进入时，自动启动推流，配合 onStop()使用
        }

        // The lock is acquired on every resume and released in onPause, keeping the screen bright
        // only while in the foreground.
        acquireWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved on every stop, even before initLiveLayout ran, in which case the default true is
        // written.
        saveCameraState(mFrontCamera);
        if (mCaptureView != null) {
            mCaptureView.onPause();
        }
        if (mLivePusher != null) {
            mLivePusher.pausePusher(); // 后台时，暂停推流，配合onResume()使用
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null pusher means initLiveLayout ran, which is also where the phone listener was
        // registered, so both are undone together.
        if (mLivePusher != null) {
            stopPublishRtmp();
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
        }

        if (mCaptureView != null) {
            mCaptureView.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps LiveInfo across recreation; onCreate still reads it from the intent, and
        // onRestoreInstanceState then sets the field from this bundle.
        outState.putParcelable(LivePlayerUtils.APP_INFO, liveInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        liveInfo = savedInstanceState.getParcelable(LivePlayerUtils.APP_INFO);
    }

    @Override
    public void onPushEvent(int event, Bundle param) {
        String msg = param.getString(TXLiveConstants.EVT_DESCRIPTION);
        appendEventLog(event, msg);
        // The log view is refreshed only while the log panel is open; otherwise the buffer just
        // grows until it is shown.
        if (mScrollView.getVisibility() == View.VISIBLE) {
            mLogViewEvent.setText(mLogMsg);
            scroll2Bottom(mScrollView, mLogViewEvent);
        }

        // 出现以下可能出现的异常，需要考虑是否需要重启推流
        if (event < 0 && event == TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL) {
            showStopLiveTips();
            stopPublishRtmp();
        }

        // Codes are matched by number; every branch that ends the session shows the banner before
        // stopping, leaving the retry button as the only way to restart. The remaining branches
        // only log or show a tip.
        if (event == TXLiveConstants.PUSH_EVT_OPEN_CAMERA_SUCC) {
            showNetBusyTips("直播视频已开始推送");
        } else if (event == -1307) { // 推流失败, 结束连接
            showStopLiveTips();
            stopPublishRtmp();
        } else if (event == 1103) { // 硬编码启动失败，采用软编码
        } else if (event == -1309) {
            showStopLiveTips();
            stopPublishRtmp();
        } else if (event == -1308) {
            showStopLiveTips();
            stopPublishRtmp();
        } else if (event == 1005) {
            Log.d(TAG, "change resolution to " + param.getInt("EVT_PARAM2") + ", bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1006) {
            Log.d(TAG, "change bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1101) { // 当前网络不给力
            // The counter grows for the life of the activity and is never reset.
            mNetBusyCount++;
            Log.d(TAG, "net busy. count=" + mNetBusyCount);
            showNetBusyTips("您当前的网络环境不佳，请尽快调整");
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
        String statusStr = getNetStatusString(status);
        // The status text is updated even while the panel is hidden, so it is current when shown.
        mLogViewStatus.setText(statusStr);
        Log.d(TAG, "Current status, CPU:" + status.getString("CPU_USAGE") +
                ", RES:" + status.getInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH) + "*" + status.getInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT) +
                ", SPD:" + status.getInt("NET_SPEED") + "Kbps" +
                ", FPS:" + status.getInt(TXLiveConstants.NET_STATUS_VIDEO_FPS) +
                ", ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps" +
                ", VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps");
    }

    private void acquireWakeLock() {
        // The lock is created on demand because releaseWakeLock nulls it, so every onResume builds
        // a fresh lock and onPause releases exactly that one.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        }

        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private boolean isFrontCamera() {
        // Mode 0 is MODE_PRIVATE; with nothing saved yet, the front camera is the default.
        SharedPreferences share = getSharedPreferences("CAMERA", 0);
        return share.getBoolean(CAMERA_TAG, true);
    }

    private void saveCameraState(boolean isFront) {
        SharedPreferences share = getSharedPreferences("CAMERA", 0);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(CAMERA_TAG, isFront);
        // commit writes synchronously on the calling thread, here the main thread during onStop.
        editor.commit();
    }
}
