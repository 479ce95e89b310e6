package com.norvetra.activity.jx.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class JxItemView extends LinearLayout {

	private ImageView leftImage;
	private ImageView ballView;
	private TextView titleView;
	private TextView subTitleView;
	private ImageView rightImage;

	private JxItem item;

	public JxItemView(Context context) {
		super(context);
		init();
	}

	public JxItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.more_item, this);

		leftImage = (ImageView) findViewById(R.id.image);
		ballView = (ImageView) findViewById(R.id.tb_view_unread);
		titleView = (TextView) findViewById(R.id.title);
		subTitleView = (TextView) findViewById(R.id.tb_view_right_subtitle);
		rightImage = (ImageView) findViewById(R.id.chevron);
	}

	public void setInfo(JxItem item) {
		this.item = item;
		titleView.setText(item.getTitle());

		leftImage.setVisibility(View.VISIBLE);
		CustomImageLoader.getInstance().downLoad(item.getImageURL(), leftImage);

		updateBall();
	}

	public void setLeftImageSize(int size) {
		leftImage.getLayoutParams().width = size;
		leftImage.getLayoutParams().height = size;
		DisplayImageOptions.Builder mBuilder = CustomImageLoader.getInstance().getBuilder(
				getContext(), size / 2);
		CustomImageLoader.getInstance().downLoad(item.getImageURL(), leftImage,
				mBuilder, null);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setSubTitle(String str) {
		subTitleView.setText(str);
		subTitleView.setVisibility(TextUtils.isEmpty(str) ? View.GONE
				: View.VISIBLE);
	}

	public void haveChild(boolean haveChild) {
		rightImage.setVisibility(haveChild ? View.VISIBLE : View.GONE);
	}

	public void updateBall() {
		if (item != null) {
			setBall(item.getMessageNum() > 0);
		}
	}

	public void setBallNumber(int ballNumber) {
		item.setMessageNum(ballNumber);
	}

	public int getItemType() {
		return item.getType();
	}

	private void setBall(boolean isVisible) {
		if (isVisible) {
			ballView.setVisibility(View.VISIBLE);
		} else {
			ballView.setVisibility(View.GONE);
		}
	}
}
