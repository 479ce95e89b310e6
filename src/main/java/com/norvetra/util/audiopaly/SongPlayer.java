/*
 * Plays a single audio path through one shared instance, creating a new MediaPlayer for each load
 * and releasing it on stop, completion or error. The flags preparing, prepared and playing let
 * play, pause and seekTo be called at any time. Requests made while loading are kept in playing
 * and seekPosition and applied in onPrepared. While playing, progressRunnable sends position and
 * duration to the single SongPlayCallBack through the main Handler.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norvetra.util.Helper;

/**
 * 单个音频（如绘本音频）的播放器：可暂停、继续、跳转，播放中每 100 毫秒回调一次进度。
 * 主线程使用。
 */
public class SongPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private static final int PROGRESS_INTERVAL = 100;
	private static SongPlayer instance;

	private MediaPlayer mediaPlayer;
	private SongPlayCallBack playCallBack;
	private String audioPath;
	private boolean preparing; //正在加载
	private boolean prepared; //加载完成
	private boolean playing; //正在播放，或加载完成后即播放
	private int seekPosition = -1; //加载完成前请求的跳转位置
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized SongPlayer getInstance() {
		if (instance == null) {
			instance = new SongPlayer();
		}
		return instance;
	}

	private SongPlayer() {
	}

	public void setPlayCallBack(SongPlayCallBack playCallBack) {
		// Only one callback is kept; setting a new one replaces the previous listener.
		this.playCallBack = playCallBack;
	}

	/**
	 * 换一个音频时先停止当前的；同一音频不影响播放
	 */
	public void setAudioPath(String path) {
		// A different path releases the current player, so the next play loads the new audio from
		// the start.
		if (!TextUtils.equals(path, audioPath)) {
			stop();
			audioPath = path;
		}
	}

	public void play() {
		if (TextUtils.isEmpty(audioPath)) {
			return;
		}
		// playing is set first so that, if a load is already in progress, onPrepared starts
		// playback.
		playing = true;
		if (prepared) {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				// Removing the runnable before posting it keeps a single progress loop running
				// when play is called repeatedly.
				handler.removeCallbacks(progressRunnable);
				handler.post(progressRunnable);
			}
		} else if (!preparing) {
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setDataSource(audioPath);
				preparing = true;
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				Helper.log("SongPlayer setDataSource failed: " + e);
				// playError releases the half-built player and reports onError.
				playError();
			}
		}
	}

	public void pause() {
		playing = false;
		handler.removeCallbacks(progressRunnable);
		// Before loading finishes there is nothing to pause, and clearing playing keeps onPrepared
		// from starting.
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 停止并释放，下次 play 从头开始
	 */
	public void stop() {
		handler.removeCallbacks(progressRunnable);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		preparing = false;
		prepared = false;
		playing = false;
		seekPosition = -1;
	}

	/**
	 * 跳转到 msec 毫秒，未加载完成时在加载完成后跳转
	 */
	public void seekTo(int msec) {
		if (prepared) {
			mediaPlayer.seekTo(msec);
		} else {
			// For example, seekTo(30000) during loading stores 30000, and onPrepared seeks there.
			seekPosition = msec;
		}
	}

	/**
	 * 正在播放（包括加载完成后将开始播放）时为 true
	 */
	public boolean getPlayerState() {
		return playing;
	}

	/**
	 * 当前位置（毫秒）
	 */
	public int getPosition() {
		// Before loading finishes, the pending seek is reported, or 0 when seekPosition is -1; so
		// after seekTo(30000) it reports 30000.
		return prepared ? mediaPlayer.getCurrentPosition() : Math.max(seekPosition, 0);
	}

	/**
	 * 总时长（毫秒），未加载完成时为 0
	 */
	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		preparing = false;
		prepared = true;
		if (seekPosition >= 0) {
			// The pending seek is applied before start, so playback begins at that point.
			mp.seekTo(seekPosition);
			seekPosition = -1;
		}
		if (playing) {
			mp.start();
			handler.removeCallbacks(progressRunnable);
			handler.post(progressRunnable);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// stop runs before onComplete, so a callback that calls play again starts a new load from
		// the beginning.
		stop();
		if (playCallBack != null) {
			playCallBack.onComplete();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Helper.log("SongPlayer error what:" + what + ", extra:" + extra);
		playError();
		return true;
	}

	private void playError() {
		stop();
		if (playCallBack != null) {
			playCallBack.onError();
		}
	}

	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			// Progress is reported in milliseconds every 100 ms, only while prepared and playing.
			if (prepared && playing && playCallBack != null) {
				playCallBack.setProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
			}
			// 回调中可能已暂停或停止
			if (prepared && playing) {
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};
}
