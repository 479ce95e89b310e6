/*
 * Shows one voice comment as a speaker icon followed by its duration text in a horizontal row, and
 * toggles playback through the shared VoicePlayerManager on tap. The view passes itself as the
 * play listener, so the manager's start and stop callbacks switch the icon between idle and
 * playing.
 */
package com.norvetra.util.audiopaly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ihimee.chs.R;

/**
 * 语音评论：喇叭图标和时长，点击播放，再次点击停止（VoicePlayerManager）
 */
public class CommentPlayView extends LinearLayout implements View.OnClickListener,
		VoicePlayerManager.VoicePlayListener {

	private ImageView iconView;
	private TextView durationView;
	private String voiceUrl;

	public CommentPlayView(Context context) {
		this(context, null);
	}

	public CommentPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		iconView = new ImageView(context);
		iconView.setImageResource(R.drawable.comment_voice_icon);
		addView(iconView);
		durationView = new TextView(context);
		// The 6 dp left padding is converted to pixels with the screen density, so at density 2.0
		// it is 12 px.
		durationView.setPadding((int) (6 * getResources().getDisplayMetrics().density), 0, 0, 0);
		addView(durationView);
		setOnClickListener(this);
	}

	/**
	 * @param duration 时长（秒）
	 * @param url      语音地址
	 */
	public void setInfo(String duration, String url) {
		voiceUrl = url;
		durationView.setText(getResources().getString(R.string.comment_voice_duration, duration));
		// Asking the manager about this URL means a view re-bound with setInfo shows the playing
		// icon only when its own URL is the one playing.
		iconView.setImageResource(VoicePlayerManager.getInstance().isPlaying(url)
				? R.drawable.comment_voice_playing : R.drawable.comment_voice_icon);
	}

	@Override
	public void onClick(View v) {
		VoicePlayerManager manager = VoicePlayerManager.getInstance();
		// Tapping the comment that is playing stops it; tapping any other comment starts it, with
		// this view as listener.
		if (manager.isPlaying(voiceUrl)) {
			manager.stop();
		} else {
			manager.play(voiceUrl, this);
		}
	}

	@Override
	public void onPlayStart() {
		iconView.setImageResource(R.drawable.comment_voice_playing);
	}

	@Override
	public void onPlayStop() {
		iconView.setImageResource(R.drawable.comment_voice_icon);
	}
}
