/*
 * Keeps download bookkeeping for a study item backed by a single media file. The download list is
 * just the one URL, and the local copy lives at STUDY_PATH joined directly to the item ID, with no
 * separator added. The item ID also serves as the tag. alreadyDownload and deleteRes build that
 * same path from getFileDir and getFileName, so changing either one moves both the check and the
 * delete together.
 */
package com.norvetra.activity.study.download;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;

import java.io.File;
import java.util.ArrayList;

public class ItemDownloadByMedia extends IItemDownload {
	
	
	

	@Override
	public void startDownload(StudyItem item, IItemDownloadListener mlistener) {
		downloadMediaResource(item,mlistener);
	}

	@Override
	public String getFileName(String itemID) {
		return itemID;
	}

	@Override
	public String getFileDir(StudyItem item) {
		
		return BasePath.STUDY_PATH;
	}

	@Override
	public String getTAG(StudyItem item) {
		return item.getId();
	}

	@Override
	public boolean alreadyDownload(StudyItem item) {
		// Downloaded simply means a file exists at that path; its size and contents are not
		// checked.
		String path = getFileDir(item) + getFileName(item.getId());
		File file = new File(path);
		return file.exists();
	}

	@Override
	public ArrayList<String> getDownloadList(String mediaURL) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(mediaURL);
		return list;
	}

	@Override
	public void deleteRes(StudyItem item) {
		String path = getFileDir(item) + getFileName(item.getId());
		FileManager.getInstance().deleteSingleFile(path);
	}

	

	/**
	 * Nothing is written when the download finishes, unlike the picture-book variant.
	 */
	@Override
	public void downloadFinish(String fileDir, RequestInfo requestInfo) {

	}

}
