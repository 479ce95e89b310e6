/*
 * Tracks the latest GET request for each tag so it can be cancelled by tag, or all requests at
 * once. download() cancels any earlier request under the same tag before it starts the new one.
 */
package com.norvetra.util.download;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;

/**
 * 下载请求管理：每个请求以 tag 标记（同一 tag 只保留最新的请求），可按 tag 取消，退出时取消全部。
 * 主线程使用。
 */
public class INorvetraDownload {

	private static INorvetraDownload instance;
	/**
	 * Entries stay after a request completes; they are removed only by cancel or clearHttpRequest.
	 */
	private final HashMap<String, RequestCall> requestMap = new HashMap<String, RequestCall>();

	public static synchronized INorvetraDownload getInstance() {
		if (instance == null) {
			instance = new INorvetraDownload();
		}
		return instance;
	}

	private INorvetraDownload() {
	}

	/**
	 * GET url，结果交给 callback
	 */
	public void download(String tag, String url, Callback callback) {
		// Cancelling the earlier request under this tag keeps one live request per tag.
		cancel(tag);
		RequestCall call = OkHttpUtils.get().url(url).build();
		requestMap.put(tag, call);
		call.execute(callback);
	}

	public void cancel(String tag) {
		RequestCall call = requestMap.remove(tag);
		if (call != null) {
			call.cancel();
		}
	}

	/**
	 * 取消全部下载
	 */
	public void clearHttpRequest() {
		for (RequestCall call : requestMap.values()) {
			call.cancel();
		}
		// The map is cleared after the loop, because removing entries inside the for-each would
		// throw a concurrent modification error.
		requestMap.clear();
	}
}
