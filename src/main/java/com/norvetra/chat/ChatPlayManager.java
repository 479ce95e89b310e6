/*
 * Plays one voice message at a time through a single shared MediaPlayer. play first stops whatever
 * is playing, then prepares the new path asynchronously and moves the given listener through its
 * download and animation states. stop releases the player and resets that listener, and it also
 * runs on completion and on error.
 */
package com.norvetra.chat;

import android.media.MediaPlayer;

import com.norvetra.util.Helper;

/**
 * 语音播放：同一时间只播放一条，再次点击正在播放的语音则停止。
 * 播放状态通过 IPlayListener 通知显示该语音的控件
 */
public class ChatPlayManager {

	public interface IPlayListener {
		void playAnimation();

		void stopAnimation();

		void startDownload();

		void stopDownload();
	}

	private static ChatPlayManager instance;
	private MediaPlayer mPlayer;
	private String playPath;
	private IPlayListener mListener;

	private ChatPlayManager() {
	}

	public static synchronized ChatPlayManager getInstance() {
		if (instance == null) {
			instance = new ChatPlayManager();
		}
		return instance;
	}

	public boolean isPlaying(String path) {
		return path != null && path.equals(playPath);
	}

	/**
	 * 网络地址边缓冲边播放，缓冲期间显示下载状态
	 */
	public void play(String path, final IPlayListener listener) {
		// Checked before stop because stop clears playPath; this is how a second tap on the
		// playing path only stops it.
		boolean samePath = isPlaying(path);
		stop();
		if (samePath || path == null || path.length() == 0) {
			return;
		}
		playPath = path;
		mListener = listener;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.stopDownload();
				mp.start();
				listener.playAnimation();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Helper.log("ChatPlayManager error:" + what + " " + playPath);
				stop();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			mPlayer.setDataSource(path);
			// Reported before prepareAsync so the download state shows while the audio buffers;
			// onPrepared clears it.
			listener.startDownload();
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Helper.log("ChatPlayManager play failed:" + e);
			stop();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mListener != null) {
			mListener.stopDownload();
			mListener.stopAnimation();
			mListener = null;
		}
		playPath = null;
	}
}
