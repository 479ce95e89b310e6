/*
 * Plays one short audio clip at a time, creating a fresh MediaPlayer for each play() call and
 * reporting start and stop to a listener. play() first tears down any previous clip through
 * stop(), then prepares the new source asynchronously, and onPrepared starts playback. Completion,
 * an error or a failed setup all route back through stop(). stop() releases the player, clears the
 * URL and fires onPlayStop once for the listener that was current.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.norvetra.util.Helper;

/**
 * 短语音（评论语音、单词发音）播放：同一时间只播放一段，开始新的一段时停止前一段。
 * 主线程使用。
 */
public class VoicePlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private static VoicePlayerManager instance;

	private MediaPlayer mediaPlayer;
	private String playUrl;
	private VoicePlayListener playListener;

	public static synchronized VoicePlayerManager getInstance() {
		if (instance == null) {
			instance = new VoicePlayerManager();
		}
		return instance;
	}

	private VoicePlayerManager() {
	}

	/**
	 * 播放 url（网络地址或本地路径），先停止正在播放的语音
	 */
	public void play(String url, VoicePlayListener listener) {
		// Stopping first fires onPlayStop for the previous clip's listener before the new listener
		// is stored.
		stop();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		playUrl = url;
		playListener = listener;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		// onPlayStart fires before setDataSource, so a setup failure still gets a matching
		// onPlayStop from the stop() in the catch.
		if (listener != null) {
			listener.onPlayStart();
		}
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Helper.log("VoicePlayerManager play failed: " + e);
			stop();
		}
	}

	/**
	 * url 正在播放（或加载）时为 true
	 */
	public boolean isPlaying(String url) {
		// This is true from play() through asynchronous preparation until stop(), because
		// mediaPlayer is non-null while loading too.
		return mediaPlayer != null && TextUtils.equals(url, playUrl);
	}

	/**
	 * 停止播放，回调当前语音的 onPlayStop
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playUrl = null;
		// The field is cleared before the callback, so a listener that calls stop() or play() from
		// onPlayStop does not receive a second onPlayStop.
		VoicePlayListener listener = playListener;
		playListener = null;
		if (listener != null) {
			listener.onPlayStop();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Helper.log("VoicePlayerManager error what:" + what + ", extra:" + extra);
		stop();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	public interface VoicePlayListener {
		void onPlayStart();

		void onPlayStop();
	}
}
