/*
 * An ImageView that acts as a pronunciation button. A click asks the shared VoicePlayerManager to
 * play audioUrl, or stops it when that URL is already playing. The manager calls back onPlayStart
 * and onPlayStop, which start a two-frame looping animation and restore the idle frame. Detaching
 * the view stops its own audio.
 */
package com.norvetra.activity.word;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.ihimee.chs.R;

/**
 * 发音按钮：点击播放发音（VoicePlayerManager），再次点击停止；播放时两帧图片交替显示
 */
public class WAudioPlayView extends ImageView implements View.OnClickListener,
		VoicePlayerManager.VoicePlayListener {

	/**
	 * Each frame is shown for 300 ms, so one cycle of the two frames takes 600 ms.
	 */
	private static final int FRAME_DURATION = 300;
	private int frame1 = R.drawable.word_vioce_playing_f1;
	private int frame2 = R.drawable.word_vioce_playing_f2;
	private String audioUrl;
	private AnimationDrawable animDrawable;

	public WAudioPlayView(Context context) {
		this(context, null);
	}

	public WAudioPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The idle image is frame2, which is also the image restored by onPlayStop.
		setImageResource(frame2);
		setOnClickListener(this);
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	/**
	 * 设置播放动画的两帧，未播放时显示第二帧
	 */
	public void setAnimDrawable(int frame1, int frame2) {
		this.frame1 = frame1;
		this.frame2 = frame2;
		setImageResource(frame2);
	}

	@Override
	public void onClick(View v) {
		VoicePlayerManager manager = VoicePlayerManager.getInstance();
		// The toggle depends on the manager's state for this URL. A click while a different URL is
		// playing starts this one instead of stopping the other.
		if (manager.isPlaying(audioUrl)) {
			manager.stop();
		} else {
			manager.play(audioUrl, this);
		}
	}

	@Override
	public void onPlayStart() {
		// A new AnimationDrawable is built on every start, so frames set through setAnimDrawable
		// are used the next time playback begins.
		animDrawable = new AnimationDrawable();
		animDrawable.addFrame(getResources().getDrawable(frame1), FRAME_DURATION);
		animDrawable.addFrame(getResources().getDrawable(frame2), FRAME_DURATION);
		animDrawable.setOneShot(false);
		setImageDrawable(animDrawable);
		animDrawable.start();
	}

	@Override
	public void onPlayStop() {
		// The null check covers a stop that arrives when no animation was ever started.
		if (animDrawable != null) {
			animDrawable.stop();
			animDrawable = null;
		}
		setImageResource(frame2);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only this view's own URL is stopped. Audio started by another view keeps playing.
		if (VoicePlayerManager.getInstance().isPlaying(audioUrl)) {
			VoicePlayerManager.getInstance().stop();
		}
		super.onDetachedFromWindow();
	}
}
