/*
 * Abstract base for one chat row: a vertical LinearLayout holding a centred time label above a
 * horizontal row. The constructor builds the label, the row, the avatar, a failure icon and a
 * spinner, then calls initBelowLayout so that the subclass can add those pieces and its own
 * content to the row in its own order. setInfo binds an item by showing the time, choosing the
 * status indicator and loading the avatar, then hands off to setDetailsInfo.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public abstract class ChatItemView extends LinearLayout {
	protected int width;
	protected int pad;
	private TextView dateTxt;
	protected LinearLayout layout;
	protected ImageView avatar;
	protected ImageView stateImg;
	protected ProgressBar progressBar;
	private DisplayImageOptions.Builder mAvatarBuilder;

	public ChatItemView(Context context) {
		super(context);
		init();
	}

	public ChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		width = getResources().getDisplayMetrics().widthPixels;
		pad = Helper.dip2px(getContext(), 8);
		setPadding(0, pad, 0, pad);
		initDateTxt();
		initLayout();
		initAvatar();
		initState();
		initProgressBar();
		// Runs last and from inside the constructor, before subclass fields are initialized, so
		// subclasses may rely on avatar, stateImg and progressBar existing but not on their own
		// field initializers.
		initBelowLayout();
	}

	private void initDateTxt() {
		dateTxt = new TextView(getContext());
		LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// This is called from the constructor before any layout pass, when the view's left, top
		// and right are still 0, so only the bottom margin of pad takes effect.
		mParams.setMargins(getLeft(), getTop(), getRight(), pad);
		mParams.gravity = Gravity.CENTER_HORIZONTAL;
		dateTxt.setTextColor(Color.WHITE);
		dateTxt.setTextSize(12);
		dateTxt.setBackgroundResource(R.drawable.chat_time_bg);
		int mpadding = Helper.dip2px(getContext(), 2);
		dateTxt.setPadding(pad, mpadding, pad, mpadding);

		addView(dateTxt, mParams);
	}

	private void initLayout() {
		layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		addView(layout, params);
	}

	private void initAvatar() {
		avatar = new ImageView(getContext());
		int mWidth = Helper.dip2px(getContext(), 42);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mWidth, mWidth);
		params.setMargins(pad, 0, pad, 0);
		avatar.setLayoutParams(params);
		mAvatarBuilder = CustomImageLoader.getInstance()
				.getBuilder(getContext(), 21);
	}

	private void initState() {
		stateImg = new ImageView(getContext());
		int mWidth = Helper.dip2px(getContext(), 20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mWidth, mWidth);
		params.rightMargin = 5;
		params.leftMargin = 5;
		params.gravity = Gravity.CENTER_VERTICAL;

		stateImg.setImageResource(R.drawable.msg_state_fail);
		stateImg.setLayoutParams(params);
	}

	private void initProgressBar() {
		progressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		progressBar.setLayoutParams(params);
	}

	/**
	 * Subclasses attach avatar, stateImg and progressBar to layout here; no other shown code adds
	 * them to a parent.
	 */
	abstract void initBelowLayout();

	public interface ChatCallBack {
		public void onClickUnSendView(ChatItem item);

		public void onLongClickView(ChatItem item);

		public void onClickView(ChatItemView view, int position, ChatItem item);

		public void onAvatarClick(ChatItem item);

		public void onImageVoiceIconClick(ChatItemView view, int position,
				ChatItem item);

		public void onPhotoDLSuccess(ChatItem item);
	}

	/**
	 * Empty hook that subclasses may override; rows with no unread mark need do nothing.
	 */
	public void hideUnRead() {
	}

	public void setInfo(int position, final ChatItem item,
			final ChatCallBack chatCallBack) {
		if (item.isTimeShow()) {
			dateTxt.setVisibility(View.VISIBLE);
			dateTxt.setText(DateFormat.formatChatTime(getContext(),
					item.getDate()));
		} else {
			dateTxt.setVisibility(View.GONE);
		}
		// Both indicators are hidden first so that a view bound earlier to another item does not
		// keep a stale one; only PROGRESS and FAIL turn one back on, and any other send type shows
		// neither.
		progressBar.setVisibility(View.GONE);
		stateImg.setVisibility(View.GONE);
		int type = item.getSendType();
		if (type == ChatState.PROGRESS.value) {
			progressBar.setVisibility(VISIBLE);

		} else if (type == ChatState.FAIL.value) {
			stateImg.setVisibility(VISIBLE);
			stateImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatCallBack.onClickUnSendView(item);
				}
			});
		}
		// 设置头像
		CustomImageLoader.getInstance().downLoad(item.getSenderAvatar(),
				avatar, mAvatarBuilder, null);
		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatCallBack != null)
					chatCallBack.onAvatarClick(item);
			}
		});
		// Called last, so subclass code can change the progress bar after the send state has set
		// it, as the photo view does from its loader callbacks.
		setDetailsInfo(position, item, chatCallBack);
	}

	abstract void setDetailsInfo(int position, ChatItem item,
			ChatCallBack chatCallBack);
}
