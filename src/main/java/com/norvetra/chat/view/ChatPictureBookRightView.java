/*
 * Renders an outgoing picture-book share as a fixed-width card aligned to the right, with the
 * avatar after it. The card holds a 52 dp cover thumbnail, up to three lines of white text beside
 * it, a thin divider and a caption below. initBelowLayout builds the card once, and setDetailsInfo
 * fills it from a ChatItem, loads the rounded cover and forwards taps and long presses to the
 * ChatCallBack. The RelativeLayout rules refer to view ids, so the init steps depend on their
 * order.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ChatPictureBookRightView extends ChatItemView {
	
	private RelativeLayout photoLayout;
	private ImageView photoImg;
	private ImageView downloadArrow;
	private TextView contentTxt;
	private TextView dividerView;
	private TextView positionView;

	public ChatPictureBookRightView(Context context) {
		super(context);
	}

	public ChatPictureBookRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.RIGHT;
		initPhotoLayout();
		// Add order sets child order: state icon, progress bar, card, then the avatar last.
		layout.addView(this.stateImg);
		layout.addView(this.progressBar);
		layout.addView(photoLayout);
		layout.addView(this.avatar); 
	}

	private void initPhotoLayout() {
		photoLayout = new RelativeLayout(getContext());
		
		int mWidth = Helper.dip2px(getContext(), 110);
		// Width is the screen minus 110 dp; with 110 dp at 330 px, a 1080 px screen gives a 750 px
		// card.
		int w = DeviceUtil.getDisplayWidth(getContext()) - mWidth;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
		photoLayout.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
		photoLayout.setLayoutParams(params);

		// The thumbnail must come first because the arrow, text and divider anchor to its id, and
		// the divider before the caption, which anchors below it.
		initPhotoImg();

		initArrowImg();

		initContent();

		initDivider();

		initPositionView();
	}
	
	private void initPhotoImg() {
		int width = Helper.dip2px(getContext(), 52);
		photoImg = new ImageView(getContext());
		// Without this id the relative rules added later could not resolve the thumbnail as their
		// anchor.
		photoImg.setId(R.id.icon);
		RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(width, width);
		iParams.bottomMargin = pad;
		iParams.rightMargin = pad;
		iParams.topMargin = pad;
		iParams.leftMargin = pad;
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);
		photoLayout.addView(photoImg, iParams);
	}

	private void initArrowImg() {
		// 下载箭头
		int arrowWidth = Helper.dip2px(getContext(), 16);
		downloadArrow = new ImageView(getContext());
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(arrowWidth, arrowWidth);
		// Raw pixel margins, not scaled by density.
		arrowParams.bottomMargin = 2;
		arrowParams.rightMargin = 2;
		arrowParams.topMargin = 2;
		arrowParams.leftMargin = 2;
		// Left and bottom alignment with the thumbnail places the arrow on its lower-left corner.
		arrowParams.addRule(RelativeLayout.ALIGN_LEFT, photoImg.getId());
		arrowParams.addRule(RelativeLayout.ALIGN_BOTTOM, photoImg.getId());
		downloadArrow.setImageResource(R.drawable.bookshelf__shared__book_download_arrow_1);
		downloadArrow.setBackgroundResource(R.drawable.shared_book_download_background);
		downloadArrow.setScaleType(ImageView.ScaleType.CENTER_CROP);
		downloadArrow.setAdjustViewBounds(true);
		photoLayout.addView(downloadArrow, arrowParams);
	}

	private void initContent() {
		contentTxt = new TextView(getContext());
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams.rightMargin = pad / 2;
		
		// The text fills the space right of the thumbnail and shares its top and bottom edges, so
		// at most three lines are centred within the image's height.
		lParams.addRule(RelativeLayout.RIGHT_OF, photoImg.getId());
		lParams.addRule(RelativeLayout.ALIGN_TOP, photoImg.getId());
		lParams.addRule(RelativeLayout.ALIGN_BOTTOM, photoImg.getId());
		// White text is used on the outgoing background drawable.
		contentTxt.setTextColor(Color.WHITE);
		contentTxt.setTextSize(13);
		contentTxt.setMaxLines(3);
		contentTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		contentTxt.setLayoutParams(lParams);
		photoLayout.addView(contentTxt, lParams);
	}

	private void initDivider() {
		int dividerWidth = Helper.dip2px(getContext(), 1.2f);
		dividerView = new TextView(getContext());
		dividerView.setId(R.id.devider_view);
		dividerView.setBackgroundColor(getResources().getColor(R.color.list_item_press));
		RelativeLayout.LayoutParams dParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dividerWidth);
		// Anchored under the thumbnail; the caption below depends on this view's id.
		dParams.addRule(RelativeLayout.BELOW, photoImg.getId());
		photoLayout.addView(dividerView, dParams);
	}
	
	private void initPositionView() {
		positionView = new TextView(getContext());
		// The caption wraps its own text, with full pad on left and right.
		RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pParams.addRule(RelativeLayout.BELOW, dividerView.getId());
		positionView.setPadding(pad, pad / 3, pad, pad / 3);
		positionView.setTextColor(Color.WHITE);
		positionView.setTextSize(11);
		// The caption text is a fixed resource string that no bind replaces.
		positionView.setText(getResources().getString(R.string.picture_str));
		photoLayout.addView(positionView, pParams);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		contentTxt.setText(item.getContent());
		final CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		
		// Hidden on every bind; no code here makes the arrow visible.
		downloadArrow.setVisibility(View.GONE);
		
		int radius = Helper.dip2px(getContext(), 6);
		DisplayImageOptions.Builder builder = imageLoader.getBuilder(CustomImageLoader.CustomImageType.CHAT);
		builder.displayer(new CustomImageLoader.CustomRoundDisplayer(radius));
		// No listener is passed, so the item's stored size is not updated and the progress bar is
		// not touched.
		CustomImageLoader.getInstance().downLoad(item.getSmallImage(), photoImg, builder, null);

		photoLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning true consumes the long press so no click follows it.
				return true;
			}
		});

		photoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatPictureBookRightView.this, position, item);
			}
		});
	}

}
