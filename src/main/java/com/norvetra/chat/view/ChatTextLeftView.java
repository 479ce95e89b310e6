/*
 * Chat row for a received text message: builds a bubble TextView and adds avatar, bubble, progress
 * bar and state icon to the inherited layout in that order. Bubble text gets emoji formatting, and
 * clicks and long clicks are passed to the ChatCallBack supplied with each bound item.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;

/**
 * 收到的文字消息：头像在前，文字气泡在后
 */
public class ChatTextLeftView extends ChatItemView {
	protected TextView contentTxt;

	public ChatTextLeftView(Context context) {
		super(context);
	}

	public ChatTextLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		initContentTxt(R.drawable.chatfrom_photo_bg_normal, Color.BLACK);
		layout.addView(avatar);
		layout.addView(contentTxt);
		layout.addView(progressBar);
		layout.addView(stateImg);
	}

	/**
	 * 气泡最宽为屏幕宽度减去两侧头像的位置
	 */
	void initContentTxt(int background, int textColor) {
		contentTxt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		contentTxt.setLayoutParams(params);
		// Caps the bubble width at the display width minus 130 converted by Helper.dip2px, which
		// leaves room for the avatars.
		contentTxt.setMaxWidth(DeviceUtil.getDisplayWidth(getContext()) - Helper.dip2px(getContext(), 130));
		// Horizontal padding is one and a half times pad with integer division, e.g. pad 10 gives
		// 15 and pad 5 gives 7; vertical padding is pad.
		contentTxt.setPadding(pad + pad / 2, pad, pad + pad / 2, pad);
		// Size 16 is in scaled pixels, the default unit of TextView.setTextSize.
		contentTxt.setTextSize(16);
		contentTxt.setTextColor(textColor);
		contentTxt.setBackgroundResource(background);
	}

	/**
	 * The current text size is passed to emoji formatting so inline emoji scale with the text.
	 */
	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		// 解析转义表情
		contentTxt.setText(EmojiUtil.getInstance(getContext()).formatTextEmoji(item.getContent(), contentTxt.getTextSize()));
		// Listeners are set again on every bind because a reused row gets a new position and item.
		contentTxt.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning true consumes the long press so the click listener does not also fire.
				return true;
			}
		});
		contentTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatTextLeftView.this, position, item);
			}
		});
	}
}
