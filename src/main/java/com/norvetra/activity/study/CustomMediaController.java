/*
 * Extends the platform MediaController so every show and hide also calls an optional HideCallBack
 * after the base class has acted. This lets a page show or hide its own views in step with the
 * control bar. With no callback set, it behaves like the base class.
 */
package com.norvetra.activity.study;

import android.content.Context;
import android.widget.MediaController;

/**
 * 视频播放控制条：显示、隐藏时通知 HideCallBack，让页面的标题栏等一起显示、隐藏
 */
public class CustomMediaController extends MediaController {

	private HideCallBack hideCallBack;

	public CustomMediaController(Context context) {
		super(context);
	}

	public void setHideCallBack(HideCallBack hideCallBack) {
		this.hideCallBack = hideCallBack;
	}

	@Override
	public void show(int timeout) {
		super.show(timeout);
		if (hideCallBack != null) {
			hideCallBack.show();
		}
	}

	@Override
	public void hide() {
		super.hide();
		if (hideCallBack != null) {
			hideCallBack.hide();
		}
	}

	public interface HideCallBack {
		void show();

		void hide();
	}
}
