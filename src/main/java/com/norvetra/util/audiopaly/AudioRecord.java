/*
 * Records AMR narrowband audio from the microphone into a new temp voice file through one shared
 * instance. start first cancels any running session. While recording, a main-thread Handler
 * reports elapsed time and mic level every 200 ms and calls stop once maxTime is reached. Each
 * session ends with one onFinish: after success or error from stop, after permissionError, or
 * after cancel.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norvetra.util.Helper;

import java.io.File;

/**
 * 录音（MediaRecorder，AMR）：录到临时语音文件，stop 时回调文件路径和时长，cancel 放弃并删除文件。
 * 主线程使用。
 */
public class AudioRecord {

	private static final int PROGRESS_INTERVAL = 200;
	private static AudioRecord instance;

	private MediaRecorder recorder;
	private AudioRecordCallBack callBack;
	private String filePath;
	private long startTime;
	private int maxTime; //最长录音时间（毫秒），-1 不限
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AudioRecord getInstance() {
		if (instance == null) {
			instance = new AudioRecord();
		}
		return instance;
	}

	private AudioRecord() {
	}

	/**
	 * 开始录音；正在进行的录音被放弃
	 *
	 * @param maxTime 最长录音时间（毫秒），到时自动 stop；-1 不限
	 */
	public void start(AudioRecordCallBack callBack, int maxTime) {
		// cancel runs before the new callback is stored, so the previous session's callback
		// receives its onFinish and its file is deleted.
		cancel();
		this.callBack = callBack;
		this.maxTime = maxTime;
		filePath = Helper.getTempVoicePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// MediaRecorder needs this call order: source, output format, encoder, output file,
			// prepare, then start. Reordering the calls throws IllegalStateException.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// 没有录音权限时 prepare/start 失败
			Helper.log("AudioRecord start failed: " + e);
			// Cleanup comes before the callbacks: the recorder is released and the partial file
			// removed, so recorder is null and a later stop or cancel returns at once.
			releaseRecorder();
			new File(filePath).delete();
			callBack.permissionError();
			callBack.onFinish();
			return;
		}
		// elapsedRealtime is monotonic, so the measured duration is not affected by wall-clock
		// changes.
		startTime = SystemClock.elapsedRealtime();
		callBack.start();
		handler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
	}

	/**
	 * 结束录音，回调 success(文件路径, 时长毫秒)
	 */
	public void stop() {
		if (recorder == null) {
			return;
		}
		// The duration is read before stopRecorder, because releasing sets recorder to null and
		// getCurrentTime would then return 0.
		int time = getCurrentTime();
		// A callback may start a new session and replace the field, so this session's callback is
		// kept locally for onFinish.
		AudioRecordCallBack mCallBack = callBack;
		if (stopRecorder()) {
			mCallBack.success(filePath, time);
		} else {
			// 录音时间太短时 stop 失败
			new File(filePath).delete();
			mCallBack.error("录音失败");
		}
		mCallBack.onFinish();
	}

	/**
	 * 放弃录音并删除文件
	 */
	public void cancel() {
		if (recorder == null) {
			return;
		}
		stopRecorder();
		new File(filePath).delete();
		callBack.onFinish();
	}

	/**
	 * 已录音时间（毫秒），未录音时为 0
	 */
	public int getCurrentTime() {
		return recorder == null ? 0 : (int) (SystemClock.elapsedRealtime() - startTime);
	}

	/**
	 * 停止并释放录音机，stop 失败时返回 false
	 */
	private boolean stopRecorder() {
		try {
			recorder.stop();
			return true;
		} catch (RuntimeException e) {
			Helper.log("AudioRecord stop failed: " + e);
			return false;
		} finally {
			// Release runs in finally, so the recorder is freed and the progress loop stopped
			// whether or not stop threw.
			releaseRecorder();
		}
	}

	private void releaseRecorder() {
		// Removing the pending runnable ends progress reports as soon as the session ends.
		handler.removeCallbacks(progressRunnable);
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (recorder == null) {
				return;
			}
			int time = getCurrentTime();
			// A maxTime of 0 or -1 disables the limit. With maxTime 60000, recording stops at the
			// first tick at or after 60 s, so it can run up to about 200 ms longer.
			if (maxTime > 0 && time >= maxTime) {
				stop();
				return;
			}
			AudioRecordCallBack mCallBack = callBack;
			mCallBack.progress(time);
			// The progress callback may have stopped or cancelled the session, so recorder is
			// checked again before the amplitude is read. The amplitude range 0-32767 maps to
			// 0-100, so 16384 gives 50.
			if (recorder != null) {
				// 音量 0-100
				mCallBack.micSize(recorder.getMaxAmplitude() * 100 / 32767);
			}
			// 回调中可能已结束录音
			if (recorder != null) {
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public interface AudioRecordCallBack {
		/** 录音完成，time 为时长（毫秒） */
		void success(String filePath, int time);

		/** 录音已开始 */
		void start();

		/** 已录音时间（毫秒） */
		void progress(int time);

		void error(String errorStr);

		/** 音量 0-100 */
		void micSize(int size);

		/** 无法打开麦克风 */
		void permissionError();

		/** 录音结束（完成、失败或放弃） */
		void onFinish();
	}
}
