/*
 * Renders an incoming video message on the left as a square thumbnail with a play-button overlay
 * on top. initBelowLayout builds a FrameLayout holding the thumbnail and the overlay that covers
 * it. setDetailsInfo loads the item's thumbnail with rounded corners; once a bitmap with real
 * dimensions arrives, it stores that size in the item and reports it to the callback. Taps and
 * long presses are taken on the overlay rather than the thumbnail.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ChatVideoLeftView extends ChatItemView {
	private FrameLayout photoLayout;
	private ImageView photoImg;
	private ImageView videoShade;


	public ChatVideoLeftView(Context context) {
		super(context);
	}

	public ChatVideoLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		initPhotoLayout();
		// Children appear in add order: avatar, video frame, progress bar, state icon.
		layout.addView(this.avatar);
		layout.addView(photoLayout);
		layout.addView(this.progressBar);
		layout.addView(this.stateImg);
	}

	private void initPhotoLayout() {
		photoLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		photoLayout.setBackgroundResource(R.drawable.chatfrom_photo_bg_normal);
		photoLayout.setLayoutParams(params);
		initPhotoImg();
	}

	private void initPhotoImg() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Half the screen width less 20 px: on a 1080 px screen the square is 520 px, and pad is a
		// third of that, 173, leaving a 174 px centre for the play icon.
		int width = DeviceUtil.getDisplayWidth(getContext()) / 2 - 20;
		// This local pad hides the inherited pad inside this method only.
		int pad = width / 3;
		photoImg = new ImageView(getContext());
		videoShade = new ImageView(getContext());
		videoShade.setPadding(pad, pad, pad, pad);
		// Both views share this one params object, so the thumbnail and the overlay are the same
		// fixed square and stack exactly.
		params.width = width;
		params.height = width;
		videoShade.setImageResource(R.drawable.play_normal);
		videoShade.setBackgroundResource(R.drawable.chat_video_bg);
		photoImg.setAdjustViewBounds(true);
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		videoShade.setAdjustViewBounds(true);
		videoShade.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		photoLayout.addView(photoImg, params);
		// Added second, the overlay draws above the thumbnail in the FrameLayout.
		photoLayout.addView(videoShade, params);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		final int radius = Helper.dip2px(getContext(), 2);

		CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		DisplayImageOptions.Builder builder = imageLoader.getBuilder(CustomImageLoader.CustomImageType.CHAT);
		builder.displayer(new CustomImageLoader.CustomRoundDisplayer(radius));

		imageLoader.downLoad(item.getSmallImage(), photoImg, builder, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// Only a bitmap with positive dimensions updates the item and fires
				// onPhotoDLSuccess; a failed or empty load reports nothing to the callback.
				if (loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
					item.setImageWidth(loadedImage.getWidth());
					item.setImageHeight(loadedImage.getHeight());
					chatCallBack.onPhotoDLSuccess(item);
				}
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});

		// Listeners go on the overlay because it lies over the whole thumbnail and receives the
		// touches.
		videoShade.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning true consumes the long press, so a click does not also fire.
				return true;
			}
		});

		videoShade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatVideoLeftView.this, position, item);
			}
		});

	}

}
