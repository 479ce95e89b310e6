/*
 * Row for a sent text message: it reuses the received row's bubble with the outgoing background
 * and white text, right-aligns the row and reverses the child order.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ihimee.chs.R;

/**
 * 发出的文字消息：靠右，状态和进度在气泡前，头像在最后
 */
public class ChatTextRightView extends ChatTextLeftView {

	public ChatTextRightView(Context context) {
		super(context);
	}

	public ChatTextRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The cast requires the inherited layout to already carry LinearLayout params; otherwise it
	 * fails.
	 */
	@Override
	void initBelowLayout() {
		((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.RIGHT;
		initContentTxt(R.drawable.chatto_photo_bg_normal, Color.WHITE);
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(contentTxt);
		layout.addView(avatar);
	}
}
