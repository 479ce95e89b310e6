/*
 * Downloads word study items through the JSON flow. The word list JSON is fetched, the files that
 * WordManager lists from it are downloaded into WordManager's directory, and the JSON is then
 * saved under the item's ID. Naming, folders, tags and storage are all delegated to WordManager.
 */
package com.norvetra.activity.study.download;

import android.text.TextUtils;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.word.download.WordManager;

import java.util.ArrayList;

/**
 * 单词：JSON（单词列表）由 WordManager 保存，其中的发音、图片、视频下载到单词目录，以地址的 hashCode 命名
 */
public class ItemDownloadByWord extends IItemDownload {

	@Override
	public void startDownload(StudyItem item, IItemDownloadListener mlistener) {
		downloadResource(item, mlistener);
	}

	@Override
	public String getFileName(String url) {
		return WordManager.getInstance().getFileName(url);
	}

	@Override
	public String getFileDir(StudyItem item) {
		return WordManager.getInstance().getFileDir();
	}

	@Override
	public String getTAG(StudyItem item) {
		return WordManager.getInstance().getTagUrl(item.getId());
	}

	@Override
	public boolean alreadyDownload(StudyItem item) {
		// An item counts as downloaded once WordManager returns a non-empty saved entry for its
		// ID. downloadFinish writes that entry after all files are in place.
		return !TextUtils.isEmpty(WordManager.getInstance().getWordByID(item.getId()));
	}

	@Override
	public ArrayList<String> getDownloadList(String resInfo) {
		return WordManager.getInstance().getResourceList(resInfo);
	}

	@Override
	public void deleteRes(StudyItem item) {
		WordManager.getInstance().deleteWord(item.getId());
	}

	@Override
	public void downloadFinish(String fileDir, RequestInfo requestInfo) {
		WordManager.getInstance().saveWord(requestInfo.studyItemID, requestInfo.resInfo);
	}
}
