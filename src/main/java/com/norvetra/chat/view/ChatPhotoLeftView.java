/*
 * Shows a left-side chat row holding a photo thumbnail in a rounded frame. setDetailsInfo first
 * sizes the image view from the width and height saved on the item, then loads the thumbnail. Once
 * the bitmap arrives, the view is resized to the bitmap's real size, those sizes are written back
 * to the item, and the callback is told. getViewSize turns any source size into a box fitted to
 * half the display width, with a 50 dp floor.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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

public class ChatPhotoLeftView extends ChatItemView {
	private FrameLayout photoLayout;
	private ImageView photoImg;

	public ChatPhotoLeftView(Context context) {
		super(context);
	}

	public ChatPhotoLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		initPhotoLayout();

		layout.addView(avatar);
		layout.addView(photoLayout);
		layout.addView(progressBar);
		layout.addView(stateImg);
	}

	private void initPhotoLayout() {
		photoLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		photoLayout.setBackgroundResource(R.drawable.chatfrom_photo_bg_normal);
		photoLayout.setLayoutParams(params);
		initPhotoImg();
	}

	private void initPhotoImg() {
		photoImg = new ImageView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// These caps act only while the view wraps its content; setImageSize later replaces the
		// wrap sizes with fixed ones.
		int maxWidth = Helper.dip2px(getContext(), 120);

		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);
		photoImg.setMaxHeight(maxWidth);
		photoImg.setMaxWidth(maxWidth);
		photoLayout.addView(photoImg, params);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item,
			final ChatCallBack chatCallBack) {

		final CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		final int radius = Helper.dip2px(getContext(), 2);
		// This gives the row its final size before the bitmap arrives if the item already knows
		// the dimensions; dimensions of 0 give the minimum box.
		setImageSize(item.getImageWidth(), item.getImageHeight());
		if (TextUtils.isEmpty((item.getSmallImage())))
			item.setSmallImage(item.getPath());
		final DisplayImageOptions.Builder builder = imageLoader
				.getBuilder(CustomImageLoader.CustomImageType.CHAT);
		builder.displayer(new CustomImageLoader.CustomRoundDisplayer(radius));
		// Here the loader listener drives the spinner, overriding what setInfo chose from the send
		// state, because setInfo calls this method last.
		imageLoader.downLoad(item.getSmallImage(), photoImg, builder,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (null != loadedImage) {
							setImageSize(loadedImage.getWidth(),
									loadedImage.getHeight());
						}
						// Only positive sizes are saved, so an empty bitmap cannot erase
						// dimensions already stored on the item.
						if (null != loadedImage && loadedImage.getWidth() > 0
								&& loadedImage.getHeight() > 0) {
							item.setImageWidth(loadedImage.getWidth());
							item.setImageHeight(loadedImage.getHeight());
						}
						chatCallBack.onPhotoDLSuccess(item);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						progressBar.setVisibility(View.GONE);
					}
				});

		photoLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
		photoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatPhotoLeftView.this, position, item);
			}
		});

	}

	/**
	 * Changes the existing layout params in place; photoImg must already be attached to
	 * photoLayout, as initPhotoImg does.
	 */
	private void setImageSize(int width, int height) {
		int[] rect = getViewSize(width, height);
		photoImg.getLayoutParams().width = rect[0];
		photoImg.getLayoutParams().height = rect[1];
	}

	private int[] getViewSize(float dwidth, float dheight) {
		// bounded by half the display width and 50dp
		int maxHeight = DeviceUtil.getDisplayWidth(getContext()) / 2;
		int maxWidth = maxHeight;
		int minWidth = Helper.dip2px(getContext(), 50);
		int minHeight = minWidth;

		int[] result = null;
		// A source no larger than the minimum box in both directions becomes the minimum box: at
		// 3x density, 100x80 gives 150x150.
		if (dwidth <= minWidth && dheight <= minHeight) {
			result = new int[] { minWidth, minHeight };
		} else {
			// Float division picks the scale that fits the larger side to the cap, and small
			// images are scaled up too: with a 540 px cap and a 150 px floor, 1000x500 and 200x100
			// both give 540x270, while 2000x100 gives 540x27, which is clamped to 540x150.
			float scale = Math.min(maxWidth / dwidth,
					maxHeight / dheight);

			dwidth *= scale;
			dheight *= scale;

			if (dwidth < minWidth)
				dwidth = minWidth;

			if (dheight < minHeight)
				dheight = minHeight;

			result = new int[] { (int) dwidth, (int) dheight, };
		}
		return result;
	}
}
