/*
 * Routes each study item to the IItemDownload for its type and keeps one DownloadTask per running
 * download in taskMap, keyed by the item's tag. Each task is the listener the downloader reports
 * to. It fans events out to every listener registered for that tag and removes itself from taskMap
 * when the download ends. getStudyItemState combines taskMap with the downloader's on-disk check,
 * and cancel and deleteResource rely on the same map. The map is a plain HashMap, so all calls are
 * expected on the main thread.
 */
package com.norvetra.activity.study.download;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.util.download.INorvetraDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学习项下载管理：视频、音频一个文件（ItemDownloadByMedia），绘本（ItemDownloadByPictureBook），
 * 单词（ItemDownloadByWord）。记录正在下载的项目，下载事件转给开始下载者和登记的界面。主线程使用。
 */
public class ItemDownloadManager {

	private static ItemDownloadManager instance;

	private final IItemDownload mediaDownload = new ItemDownloadByMedia();
	private final IItemDownload pictureBookDownload = new ItemDownloadByPictureBook();
	private final IItemDownload wordDownload = new ItemDownloadByWord();
	/**
	 * A tag is present here exactly while its download is running. A task that is no longer the
	 * value for its tag is treated as finished.
	 */
	private final HashMap<String, DownloadTask> taskMap = new HashMap<String, DownloadTask>(); //正在下载 TAG -> 任务

	public static synchronized ItemDownloadManager getInstance() {
		if (instance == null) {
			instance = new ItemDownloadManager();
		}
		return instance;
	}

	private ItemDownloadManager() {
	}

	/**
	 * 不能下载的类型返回 null
	 */
	private IItemDownload getItemDownload(StudyItem item) {
		// getFileType2 returns null for unknown FileType values. Null matches no branch, so such
		// items get no downloader.
		StudyItemType type = item.getFileType2();
		if (type == StudyItemType.VIDEO || type == StudyItemType.AUDIO) {
			return mediaDownload;
		} else if (type == StudyItemType.PICTURE_BOOK) {
			return pictureBookDownload;
		} else if (type == StudyItemType.WORD) {
			return wordDownload;
		}
		return null;
	}

	/**
	 * 开始下载；已在下载时只登记监听
	 */
	public void startDownload(StudyItem item, IItemDownloadListener listener) {
		IItemDownload download = getItemDownload(item);
		if (download == null) {
			return;
		}
		String tag = download.getTAG(item);
		// A second start for the same tag does not launch another request. It only adds the
		// listener to the running task.
		if (taskMap.containsKey(tag)) {
			register(item, listener);
			return;
		}
		DownloadTask task = new DownloadTask(tag, item, download);
		task.listeners.add(listener);
		// The task must be in the map before startDownload runs, because the downloader calls
		// onStart synchronously. Without the entry, isActive would be false and that first event
		// would be dropped.
		taskMap.put(tag, task);
		download.startDownload(item, task);
	}

	/**
	 * 登记监听正在进行的下载（下载结束后自动解除）
	 */
	public void register(StudyItem item, IItemDownloadListener listener) {
		DownloadTask task = taskMap.get(getItemTAG(item));
		// The contains check keeps a listener from being added twice and receiving every event
		// twice.
		if (task != null && !task.listeners.contains(listener)) {
			task.listeners.add(listener);
		}
	}

	/**
	 * 取消下载并删除已下载的部分
	 */
	public void cancel(StudyItem item) {
		String tag = getItemTAG(item);
		// The task is removed before the request is cancelled. When the cancelled call later
		// reports onCancel, isActive is false, so listeners are not told twice and the resource is
		// not deleted again.
		DownloadTask task = taskMap.remove(tag);
		if (task != null) {
			INorvetraDownload.getInstance().cancel(tag);
			task.download.deleteRes(item);
			for (IItemDownloadListener listener : task.listeners) {
				listener.onCancel(tag);
			}
		}
	}

	/**
	 * 删除已下载的资源（正在下载的先取消）
	 */
	public void deleteResource(StudyItem item) {
		IItemDownload download = getItemDownload(item);
		if (download != null) {
			// cancel does nothing when no task is running, so deleteRes then just removes a
			// finished download.
			cancel(item);
			download.deleteRes(item);
		}
	}

	public IItemDownload.DownloadState getStudyItemState(StudyItem item) {
		IItemDownload download = getItemDownload(item);
		if (download == null) {
			return IItemDownload.DownloadState.UN_DOWNLOAD;
		}
		if (taskMap.containsKey(download.getTAG(item))) {
			return IItemDownload.DownloadState.DOWNLOADING;
		}
		// A running task takes priority over the on-disk check, because files can already exist
		// partway through a download.
		return download.alreadyDownload(item) ? IItemDownload.DownloadState.EXISTS
				: IItemDownload.DownloadState.UN_DOWNLOAD;
	}

	public String getItemTAG(StudyItem item) {
		IItemDownload download = getItemDownload(item);
		// Items without a downloader fall back to their plain ID as the tag.
		return download == null ? item.getId() : download.getTAG(item);
	}

	/**
	 * 一个下载任务：把下载事件转给各监听；结束（成功、失败、取消）时移出正在下载的列表，
	 * 失败时删除已下载的部分。已取消的任务不再转发事件。
	 */
	private class DownloadTask implements IItemDownloadListener {
		private final String tag;
		private final StudyItem item;
		private final IItemDownload download;
		private final List<IItemDownloadListener> listeners = new ArrayList<IItemDownloadListener>();

		DownloadTask(String tag, StudyItem item, IItemDownload download) {
			this.tag = tag;
			this.item = item;
			this.download = download;
		}

		private boolean isActive() {
			// The task is active only while it is still the map entry for its tag. Removing the
			// task or replacing it with a new one turns it inactive.
			return taskMap.get(tag) == this;
		}

		@Override
		public void onStart(String tag) {
			if (isActive()) {
				// The listener list is copied before looping, so a listener that calls register
				// during the callback does not break the iteration.
				for (IItemDownloadListener listener : new ArrayList<IItemDownloadListener>(listeners)) {
					listener.onStart(tag);
				}
			}
		}

		@Override
		public void onFailure(String tag, String errorInfo) {
			if (isActive()) {
				// The task is removed before listeners are notified, so a listener that checks the
				// state already sees the item as not downloading.
				taskMap.remove(tag);
				download.deleteRes(item);
				for (IItemDownloadListener listener : listeners) {
					listener.onFailure(tag, errorInfo);
				}
			}
		}

		@Override
		public void onSuccess(String tag) {
			if (isActive()) {
				taskMap.remove(tag);
				for (IItemDownloadListener listener : listeners) {
					listener.onSuccess(tag);
				}
			}
		}

		@Override
		public void onCancel(String tag) {
			if (isActive()) {
				taskMap.remove(tag);
				download.deleteRes(item);
				for (IItemDownloadListener listener : listeners) {
					listener.onCancel(tag);
				}
			}
		}

		@Override
		public void onProgress(String tag, float progress) {
			if (isActive()) {
				for (IItemDownloadListener listener : new ArrayList<IItemDownloadListener>(listeners)) {
					listener.onProgress(tag, progress);
				}
			}
		}
	}
}
