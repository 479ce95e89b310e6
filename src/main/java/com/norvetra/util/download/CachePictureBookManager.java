/*
 * Stores user-recorded picture books on disk, one directory per local id under the picture-book
 * path's cache folder. savePictureBook copies the book's audio file into that directory, points
 * the book at the copy and writes the book as JSON. getPictureBook reads that JSON back, and
 * deletePictureBook removes the whole directory.
 */
package com.norvetra.util.download;

import android.text.TextUtils;

import com.norvetra.activity.study.model.CPictureBook;
import com.norvetra.activity.study.model.PictureJSON;
import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;

import java.io.File;

/**
 * 用户录制并保存的绘本：每本一个目录（绘本目录/cache/本地编号/），
 * 其中 book.json 为绘本内容，录音复制为 audio 文件。
 */
public class CachePictureBookManager {

	private static final String BOOK_FILE = "book.json";
	private static final String AUDIO_FILE = "audio";
	private static CachePictureBookManager instance;

	public static synchronized CachePictureBookManager getInstance() {
		if (instance == null) {
			instance = new CachePictureBookManager();
		}
		return instance;
	}

	private CachePictureBookManager() {
	}

	private String getFileDir(String id) {
		return BasePath.STUDY_PATH_PICTURE_BOOK + "cache/" + id + "/";
	}

	/**
	 * 读取保存的绘本，不存在时返回 null
	 */
	public CPictureBook getPictureBook(String id) {
		// readFile yields null or empty text for an unsaved id, and that gives null here.
		String json = StudyPictureBookManager.readFile(new File(getFileDir(id), BOOK_FILE));
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return new PictureJSON().parseJSONCPictureBook(json);
	}

	/**
	 * 保存绘本：录音（临时文件）复制到绘本目录，绘本的音频地址改为复制后的文件
	 *
	 * @return 保存成功返回 true
	 */
	public boolean savePictureBook(String id, CPictureBook book) {
		String dir = getFileDir(id);
		FileManager.getInstance().createDir(dir);
		File audioFile = new File(dir, AUDIO_FILE);
		// If the audio copy fails, the half-made directory is removed and no JSON is written.
		if (!FileManager.getInstance().fileChannelCopy(new File(book.getAudioUrl()), audioFile)) {
			FileManager.getInstance().deleteFile(dir);
			return false;
		}
		// The URL is rewritten before serialising so the saved JSON refers to the copy rather than
		// the temporary recording; the caller's book object is changed as well.
		book.setAudioUrl(audioFile.getAbsolutePath());
		File bookFile = new File(dir, BOOK_FILE);
		FileManager.getInstance().writeInputString(bookFile, new PictureJSON().parseToStringCustom(book));
		// Success is judged only by the JSON file existing after the write.
		return bookFile.exists();
	}

	public void deletePictureBook(String id) {
		FileManager.getInstance().deleteFile(getFileDir(id));
	}
}
