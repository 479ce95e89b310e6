package com.norvetra;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.zhy.http.okhttp.request.RequestCall;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

/**
 * 网页录音上传布局：录音（开始/停止），上传到网页给出的地址（参数 Key、AudioDuration、AudioFile），
 * 成功后把时长（秒）和服务器返回的 JSON 交给 WebJSRecordListener
 */
public class WebJSRecordLayout extends RelativeLayout {

    private static final int REQUEST_RECORD_AUDIO = 21;

    private TextView timeView;
    private TextView stateView;
    private Button recordBtn;
    private Button uploadBtn;

    private WebJSRecordListener mRecordListener;
    private String uploadUrl;
    private String key;

    private MediaRecorder mediaRecorder;
    private String recordPath;
    private long startTime;
    private int duration;       // 已录好的时长（秒），0 表示还没有录音
    private RequestCall uploadCall;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            showTime(getRecordSeconds());
            handler.postDelayed(this, 1000);
        }
    };

    public WebJSRecordLayout(Context context) {
        super(context);
        init();
    }

    public WebJSRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.web_js_record_layout, this);
        // 录音层盖住网页，点击不透过去
        setClickable(true);
        timeView = (TextView) findViewById(R.id.record_time_view);
        stateView = (TextView) findViewById(R.id.record_state_view);
        recordBtn = (Button) findViewById(R.id.record_btn_view);
        uploadBtn = (Button) findViewById(R.id.record_upload_btn);
        recordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaRecorder != null) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        uploadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadRecord();
            }
        });
        findViewById(R.id.record_cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRecordFuncation();
            }
        });
    }

    public void setOnRecordListener(WebJSRecordListener listener) {
        this.mRecordListener = listener;
    }

    /**
     * 显示录音界面
     */
    public void showRecordView(String uploadUrl, String key) {
        this.uploadUrl = uploadUrl;
        this.key = key;
        deleteRecordFile();
        showState(R.string.record_start_tips, false);
        showTime(0);
        setVisibility(VISIBLE);
    }

    /**
     * 页面暂停时停止正在进行的录音，已录部分保留
     */
    public void onPause() {
        if (mediaRecorder != null) {
            stopRecord();
        }
    }

    /**
     * 关闭录音界面：停止录音、取消上传、删除录音文件，并通知网页已取消
     */
    public void closeRecordFuncation() {
        releaseRecorder();
        if (uploadCall != null) {
            uploadCall.cancel();
            uploadCall = null;
        }
        deleteRecordFile();
        setVisibility(GONE);
        if (mRecordListener != null) {
            mRecordListener.onRecordClear();
        }
    }

    private void startRecord() {
        Context context = getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Helper.toast(context, context.getString(R.string.permission_record));
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
            return;
        }
        deleteRecordFile();
        recordPath = BasePath.CACHE_PATH + UUID.randomUUID().toString() + ".m4a";
        new File(recordPath).getParentFile().mkdirs();
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recordPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            deleteRecordFile();
            Helper.toast(context, context.getString(R.string.record_failed));
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        showState(R.string.record_recording, false);
        recordBtn.setText(R.string.record_stop);
        handler.post(timeRunnable);
    }

    private void stopRecord() {
        int seconds = getRecordSeconds();
        boolean stopped = releaseRecorder();
        if (!stopped || seconds < 1) {
            deleteRecordFile();
            showState(R.string.record_too_short, false);
            showTime(0);
            return;
        }
        duration = seconds;
        showTime(duration);
        showState(R.string.record_finish_tips, true);
    }

    /**
     * 停止并释放录音机
     * @return 录音是否正常结束（过短的录音 stop 会失败）
     */
    private boolean releaseRecorder() {
        handler.removeCallbacks(timeRunnable);
        recordBtn.setText(R.string.record_start);
        if (mediaRecorder == null) {
            return false;
        }
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        return stopped;
    }

    private void uploadRecord() {
        if (duration <= 0 || recordPath == null) {
            return;
        }
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", key);
        params.put("AudioDuration", duration);
        try {
            params.put("AudioFile", new File(recordPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            deleteRecordFile();
            showState(R.string.record_start_tips, false);
            Helper.toast(getContext(), getContext().getString(R.string.record_failed));
            return;
        }
        showState(R.string.record_uploading, false);
        recordBtn.setEnabled(false);
        final int uploadDuration = duration;
        uploadCall = IhimeeClient.post(getContext(), uploadUrl, params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                BaseModel model = ParseJSON.baseValidate(jsonObject);
                if (ParseJSON.baseModel(getContext(), model)) {
                    deleteRecordFile();
                    setVisibility(GONE);
                    if (mRecordListener != null) {
                        mRecordListener.onRecordSuccess(String.valueOf(uploadDuration), jsonObject.toString());
                    }
                } else {
                    showState(R.string.record_finish_tips, true);
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.toast(getContext(), errorResponse);
                showState(R.string.record_finish_tips, true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                uploadCall = null;
                recordBtn.setEnabled(true);
            }
        });
    }

    private int getRecordSeconds() {
        return mediaRecorder == null ? 0 : (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    private void deleteRecordFile() {
        if (recordPath != null) {
            new File(recordPath).delete();
            recordPath = null;
        }
        duration = 0;
    }

    private void showState(int stateRes, boolean canUpload) {
        stateView.setText(stateRes);
        uploadBtn.setEnabled(canUpload);
    }

    private void showTime(int seconds) {
        timeView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    public interface WebJSRecordListener {
        /**
         * @param duration 录音时长（秒）
         * @param json     上传接口返回的 JSON
         */
        void onRecordSuccess(String duration, String json);

        void onRecordClear();
    }
}
