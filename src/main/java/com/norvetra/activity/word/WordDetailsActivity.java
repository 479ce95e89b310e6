/*
 * Shows one word's details from a WordDetails parcelable passed under WORD_DETAILS. The sections
 * cover the word with audio, an example sentence, a confusable word, a tip, a tip picture and a
 * video. Each optional section, with its divider line, is hidden when its data is empty. The video
 * section is also hidden entirely when the device is offline. Playing the video sends a broadcast
 * before starting VideoPlayActivity and again when it returns.
 */
package com.norvetra.activity.word;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;

public class WordDetailsActivity extends Activity {
	/**
	 * Intent extra key under which the caller must put the WordDetails parcelable.
	 */
	public static final String WORD_DETAILS = "WordDetails";
	private WAudioPlayView playView;

	private WordDetails wordDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_details);

		// Every init method below dereferences this value, so the activity requires the extra to
		// be present.
		wordDetails = getIntent().getParcelableExtra(WORD_DETAILS);
		initTopbar();
		initWordLayout();
		initExampleLayout();
		initTipsSimilarLayout();
		initTipsLayout();
		initTipsPictureLayout();
		initTipsVideoLayout();
	}

	private void initTopbar() {
		TopBar topBar = (TopBar) findViewById(R.id.word_topbar);
		topBar.setTitle("单词详情");
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	private void initWordLayout() {
		playView = (WAudioPlayView) findViewById(R.id.word_audio_view);
		TextView wordView = (TextView) findViewById(R.id.word_content);
		TextView definitionView = (TextView) findViewById(R.id.word_definition);
		ImageView wordPreviewView = (ImageView) findViewById(R.id.word_preview_view);

		wordView.setText(wordDetails.getWord().getContent());
		definitionView.setText(wordDetails.getWord().getDefinition());
		playView.setAudioUrl(wordDetails.getWord().getAudioUrl());

		// The explanation picture goes into the word block's preview view, separate from the tip
		// picture section.
		CustomImageLoader.getInstance().downLoad(wordDetails.getExplainPicture(), wordPreviewView);
		wordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the word text forwards to the play view's own click handling, so both
				// start the audio the same way.
				playView.onClick(playView);
			}
		});
	}

	private void initExampleLayout() {
		View layout = findViewById(R.id.w_layout_example);
		View lineLayout = findViewById(R.id.w_layout_example_line);

		WordItem wordExample = wordDetails.getExample();
		if (wordExample == null) {
			layout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		} else {
			WAudioPlayView examplePlayView = (WAudioPlayView) layout.findViewById(R.id.word_audio_view);
			TextView titleView = (TextView) layout.findViewById(R.id.w_tips_type_title);

			// Without example audio the section shows a plain title label instead of the play
			// button; with audio it shows the button using white animation frames.
			if (TextUtils.isEmpty(wordExample.getAudioUrl())) {
				examplePlayView.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);

				titleView.setText("例句");
			} else {
				examplePlayView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);

				examplePlayView.setAnimDrawable(R.drawable.word_vioce_playing_white_f1,
						R.drawable.word_vioce_playing_white_f2);
				examplePlayView.setAudioUrl(wordExample.getAudioUrl());
			}

			TextView contentView = (TextView) layout.findViewById(R.id.example_content_view);
			TextView definitionView = (TextView) layout.findViewById(R.id.example_definition_view);

			contentView.setText(wordExample.getContent());
			definitionView.setText(wordExample.getDefinition());
		}
	}

	private void initTipsLayout() {
		View layout = findViewById(R.id.w_layout_tips);
		View lineLayout = findViewById(R.id.w_layout_tips_line);

		// Lookups are scoped to this section's layout because several sections reuse the same
		// child ids.
		TextView typeView = (TextView) layout.findViewById(R.id.w_tips_type_title);
		TextView contentView = (TextView) layout.findViewById(R.id.w_tips_content);

		// TextUtils.isEmpty treats both null and "" as empty, so either hides the section and its
		// divider.
		if (TextUtils.isEmpty(wordDetails.getTips())) {
			layout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);

			typeView.setText("Tips");
			contentView.setText(wordDetails.getTips());
		}
	}

	private void initTipsSimilarLayout() {
		View layout = findViewById(R.id.w_layout_tips_similar);
		View lineLayout = findViewById(R.id.w_layout_tips_similar_line);

		TextView typeView = (TextView) layout.findViewById(R.id.w_tips_type_title);
		TextView contentView = (TextView) layout.findViewById(R.id.w_tips_content);

		if (TextUtils.isEmpty(wordDetails.getSimilarWord())) {
			layout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);

			typeView.setText("易混");
			contentView.setText(wordDetails.getSimilarWord());
		}
	}

	private void initTipsPictureLayout() {
		View layout = findViewById(R.id.w_layout_tips_picture);
		View lineLayout = findViewById(R.id.w_layout_tips_picture_line);
		ImageView previewView = (ImageView) layout.findViewById(R.id.word_preview_view);

		if (TextUtils.isEmpty(wordDetails.getTipsPicture())) {
			layout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);

			CustomImageLoader.getInstance().downLoad(wordDetails.getTipsPicture(), previewView);
		}
	}

	/**
	 * 初始化视频显示部分
	 */
	private void initTipsVideoLayout() {
		View layout = findViewById(R.id.w_layout_tips_video);
		// Offline, the video section is hidden and the method returns before any other setup.
		if (!Helper.isNetworkOnline(this)) {
			layout.setVisibility(View.GONE);
			return;
		}

		View lineLayout = findViewById(R.id.w_layout_tips_video_line);
		ImageView previewView = (ImageView) layout.findViewById(R.id.video_preivew);

		// With no video URL the section and divider are hidden; otherwise the cover image is
		// loaded as the preview.
		if (TextUtils.isEmpty(wordDetails.getVideoUrl())) {
			layout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);

			CustomImageLoader.getInstance().downLoad(wordDetails.getVideoCover(), previewView);
		}

		// The listener is attached even when the URL is empty, but the section is then GONE and
		// cannot be tapped.
		layout.findViewById(R.id.video_preivew_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVideo(wordDetails.getVideoUrl());
			}
		});
	}

	/**
	 * Request code used to recognise the return from the video screen in onActivityResult.
	 */
	private static final int PLAY_VIDEO = 0;

	/**
	 * 播放视频
	 * 
	 * @param videoUrl
	 */
	private void playVideo(String videoUrl) {
		// The same broadcast is sent again on return in onActivityResult, so each playback is
		// bracketed by one send before and one after.
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));

		Bundle extras = new Bundle();
		// A local copy at the path Helper.formatVideoUrl gives is preferred when the file exists;
		// otherwise the remote URL is passed to the player.
		String localPath = Helper.formatVideoUrl(videoUrl);
		File file = new File(localPath);
		if (file.exists()) {
			extras.putString("VideoPath", localPath);
		} else {
			extras.putString("VideoPath", videoUrl);
		}

		extras.putString("videoTitle", "");
		IntentUtil.start_activity(this, VideoPlayActivity.class, PLAY_VIDEO, extras);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// 视频返回时，发送广播
		case PLAY_VIDEO:
			// Sent whatever resultCode the video screen returns, since only the request code is
			// checked.
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			break;
		default:
			break;
		}
	}
}
