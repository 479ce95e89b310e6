/*
 * Renders an outgoing photo message as a framed thumbnail with rounded corners, placed at the
 * right of the row beside the sender avatar. initBelowLayout builds the frame and image view and
 * adds them alongside the inherited state icon, progress bar and avatar. setDetailsInfo then binds
 * one ChatItem: it sizes the image from the item's stored dimensions and starts the thumbnail
 * download. When the download completes, it resizes the image to the real bitmap, writes that size
 * back into the item and reports it through the callback. getViewSize keeps each displayed
 * thumbnail within half the screen width and no smaller than 50 dp on each side.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ChatPhotoRightView extends ChatItemView {

	private ImageView photoImg;
	private FrameLayout photoLayout;

	public ChatPhotoRightView(Context context) {
		super(context);
	}

	public ChatPhotoRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.RIGHT;
		initPhotoLayout();
		// Children appear in add order, so the state icon and progress bar come before the photo
		// and the avatar comes last.
		layout.addView(this.stateImg);
		layout.addView(this.progressBar);
		layout.addView(photoLayout);
		layout.addView(this.avatar);
	}


	private void initPhotoLayout() {
		photoLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		photoLayout.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
		photoLayout.setLayoutParams(params);
		// photoLayout has to exist before initPhotoImg runs, because that method adds the image
		// into it.
		initPhotoImg();
	}

	private void initPhotoImg() {
		photoImg = new ImageView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// CENTER_CROP fills whatever box getViewSize picks, cropping rather than letterboxing when
		// a minimum clamp has changed the aspect ratio.
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);

		photoLayout.addView(photoImg, params);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		final int radius = Helper.dip2px(getContext(), 2);

		// Sizing from the stored dimensions gives the view its box before any bitmap arrives; if
		// the item has no size yet (0x0), getViewSize returns the 50 dp square.
		setImageSize(item.getImageWidth(), item.getImageHeight());
		// Falls back to the full path when no thumbnail URL is set; this writes into the item
		// itself, so later binds see the path as the thumbnail.
		if (TextUtils.isEmpty(item.getSmallImage())) {
			item.setSmallImage(item.getPath());
		}

		CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		DisplayImageOptions.Builder builder = imageLoader.getBuilder(CustomImageLoader.CustomImageType.CHAT);
		builder.displayer(new CustomImageLoader.CustomRoundDisplayer(radius));

		CustomImageLoader.getInstance().downLoad(item.getSmallImage(), photoImg, builder,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// The stored size is overwritten only with positive dimensions, so an
						// empty bitmap cannot clear it; the callback still fires on every
						// completion.
						if (loadedImage != null) {
							setImageSize(loadedImage.getWidth(), loadedImage.getHeight());
						}
						if (loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
							item.setImageWidth(loadedImage.getWidth());
							item.setImageHeight(loadedImage.getHeight());
						}
						
						chatCallBack.onPhotoDLSuccess(item);
						
						// While the item's send type is PROGRESS the bar is left showing;
						// otherwise the finished download hides it.
						if(item.getSendType() != ChatState.PROGRESS.value) {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						if(item.getSendType() != ChatState.PROGRESS.value) {
							progressBar.setVisibility(View.GONE);
						}
					}
				});

		photoLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});

		photoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatPhotoRightView.this, position, item);
			}
		});

	}

	private void setImageSize(int width, int height) {
		int size[] = getViewSize(width, height);
		photoImg.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
	}

	private int[] getViewSize(float dwidth, float dheight) {
		int maxWidth = DeviceUtil.getDisplayWidth(getContext()) / 2;
		int maxHeight = maxWidth;

		int minWidth = Helper.dip2px(getContext(), 50);
		int minHeight = minWidth;

		int size[] = null;

		// The minimum square is used only when both sides fit inside it; a 0x0 size lands here.
		if (dwidth <= minWidth && dheight <= minHeight) {
			size = new int[] { minWidth, minHeight };
		} else {
			// Float division: on a 1080 px screen (max 540) a 2000x1000 image gets scale min(0.27,
			// 0.54) = 0.27, giving 540x270; small images are scaled up the same way, so 200x100
			// also becomes 540x270.
			float scale = Math.min(maxWidth / dwidth, maxHeight / dheight);

			float vWidth = dwidth * scale;
			float vHeight = dheight * scale;

			// Each side is clamped on its own, so the aspect ratio can change: 1000x100 scales to
			// 540x54 and its height is raised to the 50 dp minimum. A zero side gives an infinite
			// ratio, which min passes over, and that side is then clamped to the minimum.
			vWidth = vWidth < minWidth ? minWidth : vWidth;
			vHeight = vHeight < minHeight ? minHeight : vHeight;

			size = new int[] { (int) vWidth, (int) vHeight };
		}

		return size;
	}

}
