/*
 * Locates downloaded picture books on disk, one directory per book id. Each file in it is named by
 * the decimal hashCode of its source string: media files by their URL, and the book JSON by the
 * book id. getPictureBook parses that JSON. formatPictureBook then swaps each photo and the audio
 * URL for the local file when one exists, and leaves remote URLs for files that are not on disk.
 */
package com.norvetra.util.download;

import android.text.TextUtils;

import com.norvetra.activity.study.model.PictureBook;
import com.norvetra.activity.study.model.PictureItem;
import com.norvetra.activity.study.model.PictureJSON;
import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.FileUtils;

import java.io.File;
import java.nio.charset.Charset;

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
		// The path ends with "/", so the result can be concatenated with a file name or passed to
		// File as a parent.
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
		// The JSON file name is the id's hashCode, the same naming scheme as the media files.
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
				// Each photo is resolved on its own, so a partly downloaded book mixes local paths
				// and remote URLs.
				item.setPhoto(getLocalPath(dir, item.getPhoto()));
			}
		}
		// The audio is mapped the same way as the photos; an empty or missing audio URL stays as
		// it is.
		book.setAudioUrl(getLocalPath(dir, book.getAudioUrl()));
	}

	public void deletePictureBook(String id) {
		FileManager.getInstance().deleteFile(getFileDir(id));
	}

	/**
	 * url 已下载到 dir 中（以地址的 hashCode 命名）时返回本地文件路径，否则返回 url
	 */
	public static String getLocalPath(String dir, String url) {
		// A null or empty url passes through unchanged, which also avoids calling hashCode on
		// null.
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		File file = new File(dir, getFileName(url));
		// When the file is missing, the original url is returned, so items that were not
		// downloaded keep their remote address.
		return file.exists() ? file.getAbsolutePath() : url;
	}

	private static String getFileName(String url) {
		// String.hashCode is defined by the Java spec and stable across runs, so names computed at
		// download time and at lookup match.
		return String.valueOf(url.hashCode());
	}

	/**
	 * 读取文本文件（UTF-8），文件不存在或读取失败返回 null
	 */
	public static String readFile(File file) {
		byte[] bytes = FileUtils.fileToByteArray(file);
		// The bytes are always decoded as UTF-8, whatever the platform default; a null byte array
		// gives null.
		return bytes == null ? null : new String(bytes, Charset.forName("UTF-8"));
	}
}
