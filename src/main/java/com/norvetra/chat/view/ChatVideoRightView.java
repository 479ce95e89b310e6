/*
 * Builds a right-aligned chat row that shows a video thumbnail under a play overlay, beside a
 * progress label. initBelowLayout creates the child views and adds them to the layout inherited
 * from ChatItemView in a fixed order. setDetailsInfo later binds one ChatItem: it loads the item's
 * small image into the thumbnail and wires the overlay's click and long-click to the ChatCallBack.
 * setProgressText depends on initBelowLayout having run first, because progressView is created
 * there.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ChatVideoRightView extends ChatItemView {

	private TextView progressView;
	private ImageView photoImg;
	private ImageView videoShade;
	private FrameLayout photoLayout;

	public ChatVideoRightView(Context context) {
		super(context);
	}

	public ChatVideoRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		// The cast assumes the inherited layout already carries LinearLayout params; gravity RIGHT
		// pushes the whole row against the right edge.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
		lp.gravity = Gravity.RIGHT;

		initPhotoLayout();
		initProgressView();

		// Children are added left to right, so the avatar ends up rightmost, the thumbnail sits
		// beside it, and the progress label is farthest left.
		layout.addView(progressView);
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(photoLayout);
		layout.addView(avatar);
	}

	private void initPhotoLayout() {
		photoLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		photoLayout.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
		photoLayout.setLayoutParams(params);

		// This call must come after photoLayout exists, because initPhotoImg adds its two image
		// views into it.
		initPhotoImg();
	}

	private void initProgressView() {
		progressView = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 5;
		params.gravity = Gravity.CENTER;
		progressView.setLayoutParams(params);
		progressView.setTextColor(Color.BLACK);
		progressView.setTextSize(16);
	}

	private void initPhotoImg() {

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// This sets a square side of about half the screen width. On a 1080 px wide display it
		// gives 1080 / 2 - 20 = 520 px, and the padding below becomes 520 / 3 = 173 px, which
		// shrinks the play icon toward the centre.
		int photoSize =  (DeviceUtil.getDisplayWidth(getContext()) / 2) - 20;
		
		int padding = photoSize / 3;
		photoImg = new ImageView(getContext());
		videoShade = new ImageView(getContext());
		videoShade.setPadding(padding, padding, padding, padding);
		params.width = photoSize;
		params.height = photoSize;
		
		videoShade.setImageResource(R.drawable.play_normal);
		videoShade.setBackgroundResource(R.drawable.chat_video_bg);

		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);

		videoShade.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		videoShade.setAdjustViewBounds(true);

		// Both children share params and so have the same size. videoShade is added second, so it
		// draws over the thumbnail and takes the clicks.
		photoLayout.addView(photoImg, params);
		photoLayout.addView(videoShade, params);
	}

	public void setProgressText(String text) {
		// Null or empty text is ignored, so the label keeps whatever it showed before.
		if (!TextUtils.isEmpty(text)) {
			progressView.setText(text);
		}
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item,
			final ChatCallBack chatCallBack) {
		int roundPixels = Helper.dip2px(getContext(), 2);
		Helper.log("onLoadingVideo:" + item.getPath());
		CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		DisplayImageOptions.Builder builder = imageLoader.getBuilder(CustomImageLoader.CustomImageType.CHAT);
		builder.displayer(new CustomImageLoader.CustomRoundDisplayer(roundPixels));
		imageLoader.downLoad(item.getSmallImage(), photoImg, builder, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// Only a real bitmap with a positive size is recorded on the item and reported. A
				// load that fails or yields nothing leaves the item's image size as it was and
				// sends no callback.
				if(loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0){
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
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});

		// The listeners go on videoShade rather than photoImg because the overlay covers the
		// thumbnail and receives the touches. Returning true consumes the long press, so no click
		// follows it.
		videoShade.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});

		videoShade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatVideoRightView.this, position, item);
			}
		});
	}
}
