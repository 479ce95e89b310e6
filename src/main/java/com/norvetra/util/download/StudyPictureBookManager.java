package com.norvetra.util.download;

import android.text.TextUtils;

import com.norvetra.activity.study.model.PictureBook;
import com.norvetra.activity.study.model.PictureItem;
import com.norvetra.activity.study.model.PictureJSON;
import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 已下载的绘本：每本一个目录（绘本目录/绘本ID/），其中的图片、音频以地址的 hashCode 命名，
 * 绘本 JSON 以绘本ID的 hashCode 命名（与 ItemDownloadByPictureBook 一致）。
 */
public class StudyPictureBookManager {

	private static StudyPictureBookManager instance;

	public static synchronized StudyPictureBookManager getInstance() {
		if (instance == null) {
			instance = new StudyPictureBookManager();
		}
		return instance;
	}

	private StudyPictureBookManager() {
	}

	public String getFileDir(String id) {
		return BasePath.STUDY_PATH_PICTURE_BOOK + id + "/";
	}

	/**
	 * 下载任务的标记
	 */
	public String getTagUrl(String id) {
		return "PictureBook_" + id;
	}

	/**
	 * 读取已下载的绘本，未下载或无法解析时返回 null
	 */
	public PictureBook getPictureBook(String id) {
		String json = readFile(new File(getFileDir(id), getFileName(id)));
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return new PictureJSON().parseJSONPictureBook(json);
	}

	/**
	 * 把绘本中的图片、音频地址换成已下载的本地文件路径
	 */
	public void formatPictureBook(String id, PictureBook book) {
		if (book == null) {
			return;
		}
		String dir = getFileDir(id);
		if (book.getContent() != null) {
			for (PictureItem item : book.getContent()) {
				item.setPhoto(getLocalPath(dir, item.getPhoto()));
			}
		}
		book.setAudioUrl(getLocalPath(dir, book.getAudioUrl()));
	}

	public void deletePictureBook(String id) {
		FileManager.getInstance().deleteFile(getFileDir(id));
	}

	private String getLocalPath(String dir, String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		File file = new File(dir, getFileName(url));
		return file.exists() ? file.getAbsolutePath() : url;
	}

	private String getFileName(String url) {
		return String.valueOf(url.hashCode());
	}

	/**
	 * 读取文本文件（UTF-8），文件不存在或读取失败返回 null
	 */
	public static String readFile(File file) {
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
