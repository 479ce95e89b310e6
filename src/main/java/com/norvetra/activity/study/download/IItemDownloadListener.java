/*
 * Receives the start, progress and end events of one study item's download, each tagged with that
 * item's download tag.
 */
package com.norvetra.activity.study.download;

/**
 * 学习项下载的回调（主线程），tag 为项目的下载标记（ItemDownloadManager.getItemTAG）
 */
public interface IItemDownloadListener {

	void onStart(String tag);

	void onFailure(String tag, String errorInfo);

	void onSuccess(String tag);

	void onCancel(String tag);

	/**
	 * @param progress 0 到 1
	 */
	void onProgress(String tag, float progress);
}
