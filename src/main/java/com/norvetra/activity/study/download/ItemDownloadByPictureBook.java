/*
 * Keeps download bookkeeping for a picture-book study item, whose resource info is JSON describing
 * page photos and one audio track. getDownloadList parses that JSON into every page photo URL
 * followed by the audio URL. downloadFinish then stores the raw JSON in the book's directory,
 * under a name hashed from the item ID. Directory, tag and the downloaded check all come from
 * StudyPictureBookManager, keyed by item ID. deleteRes removes the whole directory.
 */
package com.norvetra.activity.study.download;

import com.norvetra.activity.study.model.PictureBook;
import com.norvetra.activity.study.model.PictureItem;
import com.norvetra.activity.study.model.PictureJSON;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.util.FileManager;
import com.norvetra.util.download.StudyPictureBookManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemDownloadByPictureBook extends IItemDownload {
	

	@Override
	public void startDownload(StudyItem item, IItemDownloadListener mlistener) {
		downloadResource(item, mlistener);
	}

	@Override
	public String getFileName(String url) {
		// Names are the decimal String.hashCode of the input, so they may carry a leading minus
		// sign, and the same input always maps to the same name.
		return String.valueOf(url.hashCode());
	}

	@Override
	public String getFileDir(StudyItem item) {
		return StudyPictureBookManager.getInstance().getFileDir(item.getId());
	}

	@Override
	public String getTAG(StudyItem item) {
		return StudyPictureBookManager.getInstance().getTagUrl(item.getId());
	}

	@Override
	public ArrayList<String> getDownloadList(String resInfo) {
		PictureBook pictureBook = new PictureJSON().parseJSONPictureBook(resInfo);
		// 资源信息有误或没有页面：返回 null，下载按失败处理
		if (pictureBook == null || pictureBook.getContent() == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		List<PictureItem> contentList = pictureBook.getContent();
		// Order is kept: page photos come in content order, and the audio URL is appended after
		// them as the last entry.
		for(PictureItem item: contentList){
			list.add(item.getPhoto());
		}
		list.add(pictureBook.getAudioUrl());
		return list;
	}

	@Override
	public boolean alreadyDownload(StudyItem item) {
		PictureBook mPictureBook = StudyPictureBookManager.getInstance().getPictureBook(item.getId());
		// Downloaded means the manager can return a book for this ID; no individual file is
		// checked here.
		return mPictureBook != null;
	}

	@Override
	public void deleteRes(StudyItem item) {
		FileManager.getInstance().deleteFile(getFileDir(item));
	}

	@Override
	public void downloadFinish(String fileDir,RequestInfo requestInfo) {
		
		// The description is named after the hashed item ID, so it sits in the same directory as
		// the downloaded page and audio files.
		File file = new File(fileDir,getFileName(requestInfo.studyItemID));

		FileManager.getInstance().writeInputString(file, requestInfo.resInfo);
	}
	
	

}
