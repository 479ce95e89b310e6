/*
 * Right-side counterpart of the left image-voice row, with the same inflated layout and sizing.
 * The differences are that the row is pushed to the right edge, its children are added in reverse
 * order, a different bubble background is used, and the play button is offset from the left.
 * Construction runs through the base class's initBelowLayout. setDetailsInfo then loads the
 * thumbnail and wires taps to ChatCallBack, and the IPlayListener methods flip the button icon and
 * the spinner.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ChatImageVoiceRightView extends ChatItemView implements
		ChatPlayManager.IPlayListener {
	private LinearLayout voiceLayout;
	private ImageView photoImg;
	private ImageView voiceBtn;
	int imageHeight = 0;

	public ChatImageVoiceRightView(Context context) {
		super(context);
	}

	public ChatImageVoiceRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.RIGHT;
		initVoiceLayout();

		// Added in the reverse of the left view's order, so the avatar ends up rightmost and the
		// status icon and spinner sit before the bubble.
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(voiceLayout);
		layout.addView(avatar);

	}

	private void initVoiceLayout() {
		voiceLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.chat_image_voice2, null);
		voiceLayout.setOrientation(LinearLayout.VERTICAL);
		voiceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		voiceLayout.setLayoutParams(params);
		voiceLayout.setPadding(0, 0, 0, 20);
		initPhotoImg();
		initVoiceBtn();
	}

	private void initPhotoImg() {
		LinearLayout imageVoiceLayout = (LinearLayout) voiceLayout
				.findViewById(R.id.image_voice_layout);
		imageVoiceLayout
				.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
		// The same value also sets the button size in initVoiceBtn, so this call must come first,
		// which is the order initVoiceLayout uses.
		imageHeight = DeviceUtil.getDisplayWidth(getContext()) / 2;
		photoImg = (ImageView) voiceLayout
				.findViewById(R.id.image_voice_preview_view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				imageHeight, imageHeight);
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);
		photoImg.setLayoutParams(params);
	}

	private void initVoiceBtn() {
		int mWidth = imageHeight / 5;
		voiceBtn = (ImageView) voiceLayout
				.findViewById(R.id.record_play_btn_view);
		voiceBtn.setImageResource(R.drawable.audio_play_btn);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mWidth, mWidth);
		params.gravity = Gravity.LEFT;
		// Mirrors the left view: for imageHeight 540, mWidth is 108 and the left margin of 270 -
		// 54 = 216 centres the button across a 540-wide parent.
		params.leftMargin = imageHeight / 2 - mWidth / 2;
		params.topMargin = -(mWidth / 2);

		voiceBtn.setLayoutParams(params);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item,
			final ChatCallBack chatCallBack) {
		final int radius = Helper.dip2px(getContext(), 2);
		if (TextUtils.isEmpty((item.getSmallImage())))
			item.setSmallImage(item.getPath());
		final CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		final DisplayImageOptions.Builder builder = imageLoader
				.getBuilder(CustomImageLoader.CustomImageType.CHAT);
		builder.displayer(new CustomImageLoader.CustomRoundDisplayer(radius));
		imageLoader.downLoad(item.getSmallImage(), photoImg, builder, null);

		// The long press returns true so that the tap listener below does not also fire for the
		// same gesture.
		voiceLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
		voiceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatImageVoiceRightView.this,
						position, item);
			}
		});

		voiceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chatCallBack.onImageVoiceIconClick(
						ChatImageVoiceRightView.this, position, item);
			}
		});
	}

	@Override
	public void playAnimation() {
		voiceBtn.setImageResource(R.drawable.audio_stop_btn);
	}

	@Override
	public void stopAnimation() {
		voiceBtn.setImageResource(R.drawable.audio_play_btn);
	}

	@Override
	public void startDownload() {
		progressBar.setVisibility(VISIBLE);
	}

	@Override
	public void stopDownload() {
		// GONE removes the spinner from the row's layout, so the bubble can shift when it hides.
		progressBar.setVisibility(GONE);
	}

}
