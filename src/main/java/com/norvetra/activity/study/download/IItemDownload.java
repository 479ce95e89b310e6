/*
 * Downloads one kind of study item and reports each step to an IItemDownloadListener. Subclasses
 * pick one of two flows in startDownload and supply naming, folders, tags and storage. Both flows
 * fill a RequestInfo, then hand a list of URLs and matching file names to downloadFiles.
 * downloadFiles fetches the files one at a time by recursing from each completion callback, and
 * calls downloadFinish then onSuccess after the last one. Request errors go through downloadError,
 * which tells a cancelled call apart from a real failure.
 */
package com.norvetra.activity.study.download;

import android.text.TextUtils;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.util.download.CustomFileCallBack;
import com.norvetra.util.download.INorvetraDownload;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 一类学习项的下载方式。两种下载流程：
 * downloadMediaResource 把项目地址下载为一个文件；
 * downloadResource 先取项目地址的 JSON（{"ResultCode":1,"Result":...}），
 * 再逐个下载 getDownloadList(Result) 中的文件，最后 downloadFinish 保存 Result。
 */
public abstract class IItemDownload {

	/**
	 * EXISTS means the resource is on disk, DOWNLOADING means a task is running, and UN_DOWNLOAD
	 * means neither, including types that cannot be downloaded.
	 */
	public enum DownloadState {
		EXISTS, DOWNLOADING, UN_DOWNLOAD
	}

	/**
	 * 下载完成时的项目信息：项目ID 和 JSON 内容
	 */
	public static class RequestInfo {
		/**
		 * The item ID, kept so that downloadFinish knows which item the saved content belongs to.
		 */
		public String studyItemID;
		/**
		 * In the media flow this is the item's URL. In the JSON flow it is the text of the Result
		 * field.
		 */
		public String resInfo;
	}

	public abstract void startDownload(StudyItem item, IItemDownloadListener mlistener);

	/**
	 * 资源保存的文件名
	 */
	public abstract String getFileName(String url);

	public abstract String getFileDir(StudyItem item);

	/**
	 * 下载任务的标记
	 */
	public abstract String getTAG(StudyItem item);

	public abstract boolean alreadyDownload(StudyItem item);

	/**
	 * 要下载的文件地址；资源信息有误时为 null
	 */
	public abstract ArrayList<String> getDownloadList(String resInfo);

	public abstract void deleteRes(StudyItem item);

	/**
	 * 全部文件下载完成
	 */
	public abstract void downloadFinish(String fileDir, RequestInfo requestInfo);

	/**
	 * 把项目地址下载为一个文件（getFileDir + getFileName(项目ID)）
	 */
	protected void downloadMediaResource(StudyItem item, IItemDownloadListener listener) {
		// onStart fires before the URL check, so an empty URL still produces a start event
		// followed by onFailure.
		String tag = getTAG(item);
		listener.onStart(tag);
		if (TextUtils.isEmpty(item.getUrlPath())) {
			listener.onFailure(tag, "下载地址为空");
			return;
		}
		RequestInfo info = new RequestInfo();
		info.studyItemID = item.getId();
		info.resInfo = item.getUrlPath();
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		// Each URL is saved under a name built from the item ID, not from the URL. A file already
		// saved for this item is therefore found and skipped by downloadFiles.
		for (String url : getDownloadList(item.getUrlPath())) {
			urls.add(url);
			names.add(getFileName(item.getId()));
		}
		downloadFiles(tag, getFileDir(item), urls, names, 0, info, listener);
	}

	/**
	 * 先取 JSON，再下载其中列出的文件（以 getFileName(地址) 命名）
	 */
	protected void downloadResource(final StudyItem item, final IItemDownloadListener listener) {
		final String tag = getTAG(item);
		listener.onStart(tag);
		if (TextUtils.isEmpty(item.getUrlPath())) {
			listener.onFailure(tag, "下载地址为空");
			return;
		}
		download(tag, item.getUrlPath(), new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				downloadError(call, tag, listener);
			}

			@Override
			public void onResponse(String response) {
				RequestInfo info = new RequestInfo();
				info.studyItemID = item.getId();
				try {
					JSONObject json = new JSONObject(response);
					// Any ResultCode other than 1, including a missing one (optInt gives 0), is a
					// server-side failure. Its ErrorInfo text becomes the failure message.
					if (json.optInt("ResultCode") != 1) {
						listener.onFailure(tag, json.optString("ErrorInfo"));
						return;
					}
					// Result is kept as its JSON text whatever its type, so getDownloadList and
					// downloadFinish receive the same string. A missing Result throws and is
					// reported as bad resource info.
					info.resInfo = json.get("Result").toString();
				} catch (Exception e) {
					listener.onFailure(tag, "资源信息错误");
					return;
				}
				ArrayList<String> list = getDownloadList(info.resInfo);
				// A null list signals resource info that the subclass could not parse. This
				// differs from an empty list, which completes at once.
				if (list == null) {
					listener.onFailure(tag, "资源信息错误");
					return;
				}
				ArrayList<String> urls = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				for (String url : list) {
					// Empty URLs are dropped so that urls and names stay the same length and the
					// same order.
					if (!TextUtils.isEmpty(url)) {
						urls.add(url);
						names.add(getFileName(url));
					}
				}
				downloadFiles(tag, getFileDir(item), urls, names, 0, info, listener);
			}
		}, listener);
	}

	/**
	 * 依次下载第 index 个及以后的文件，全部完成后 downloadFinish 并回调成功；
	 * 进度按文件个数平均计算
	 */
	private void downloadFiles(final String tag, final String fileDir, final ArrayList<String> urls,
			final ArrayList<String> names, final int index, final RequestInfo info,
			final IItemDownloadListener listener) {
		// The recursion ends here. With no URLs at all, index 0 already meets the size, so the
		// item finishes immediately.
		if (index >= urls.size()) {
			downloadFinish(fileDir, info);
			listener.onSuccess(tag);
			return;
		}
		// A file that already exists under its target name is not fetched again, so a retried
		// download resumes at the first missing file.
		if (new File(fileDir, names.get(index)).exists()) {
			downloadFiles(tag, fileDir, urls, names, index + 1, info, listener);
			return;
		}
		download(tag, urls.get(index), new CustomFileCallBack(fileDir, names.get(index)) {
			@Override
			public void inProgress(float progress, long total) {
				// Overall progress is the number of finished files plus the current file's
				// fraction, divided by the file count. With 3 files, index 1 and progress 0.5,
				// this gives (1 + 0.5) / 3 = 0.5.
				listener.onProgress(tag, (index + progress) / urls.size());
			}

			@Override
			public void onError(Call call, Exception e) {
				downloadError(call, tag, listener);
			}

			@Override
			public void onResponse(File file) {
				// The next file starts only after this one has been written, so the downloads
				// never run in parallel.
				downloadFiles(tag, fileDir, urls, names, index + 1, info, listener);
			}
		}, listener);
	}

	/**
	 * 以 tag 下载 url，地址无法请求时回调失败
	 */
	private static void download(String tag, String url, Callback callback, IItemDownloadListener listener) {
		// A RuntimeException thrown while starting the request becomes onFailure, so the listener
		// still receives an end event instead of an exception.
		try {
			INorvetraDownload.getInstance().download(tag, url, callback);
		} catch (RuntimeException e) {
			listener.onFailure(tag, "下载地址错误");
		}
	}

	/**
	 * 请求出错：已取消的回调 onCancel，其他的回调失败
	 */
	private static void downloadError(Call call, String tag, IItemDownloadListener listener) {
		// A call cancelled through the shared downloader reports onCancel, not a failure, so the
		// listener can tell a user cancel from an error.
		if (call.isCanceled()) {
			listener.onCancel(tag);
		} else {
			listener.onFailure(tag, "下载失败");
		}
	}
}
