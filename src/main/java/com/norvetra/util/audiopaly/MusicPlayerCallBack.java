package com.norvetra.util.audiopaly;

import com.ihimee.chs.MusicItem;

/**
 * MusicPlayer 的播放状态回调（主线程）。各方法默认不做任何事，使用者只覆盖关心的事件。
 */
public class MusicPlayerCallBack {

	/** 开始（或继续）播放 mItem */
	public void onPlay(MusicItem mItem) {
	}

	/** mItem 暂停 */
	public void onPause(MusicItem mItem) {
	}

	/** 正在加载音频 */
	public void onLoading() {
	}

	/** 停止播放 */
	public void onStop() {
	}

	/** 播放列表播放完毕 */
	public void onCompletion() {
	}

	/** 音频无法播放 */
	public void onPlayFailed() {
	}
}
