package com.norvetra.util.audiopaly;

/**
 * SongPlayer 的播放回调（主线程）。各方法默认不做任何事，使用者只覆盖关心的事件。
 */
public class SongPlayCallBack {

	/**
	 * 播放中定时回调
	 *
	 * @param currentSecond 当前位置（毫秒）
	 * @param duration      总时长（毫秒）
	 */
	public void setProgress(int currentSecond, int duration) {
	}

	/** 播放出错 */
	public void onError() {
	}

	/** 播放完成 */
	public void onComplete() {
	}
}
