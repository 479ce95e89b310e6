/*
 * Tracks downloaded word lists per study item. The JSON array is stored in one file per ID, and
 * each media address in it maps to a file in the word directory named by the address's hashCode.
 * getResourceList collects those addresses for downloading, getWordList rewrites the addresses in
 * a parsed list to local paths, and deleteWord removes both the media files and the list file. One
 * lazily created instance is shared.
 */
package com.norvetra.activity.word.download;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvetra.activity.word.WordDetails;
import com.norvetra.activity.word.WordItem;
import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.download.StudyPictureBookManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的单词：每个学习项的单词列表（WordDetails 数组的 JSON）保存为 学习目录/学习项ID
 * （FileManager.getStudyFilePath，已下载列表删除的就是这个文件），其中的发音、图片、视频保存在单词目录下，以地址的 hashCode 命名（与 Helper.formatVideoUrl 一致）。
 */
public class WordManager {

	private static WordManager instance;

	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized WordManager getInstance() {
		if (instance == null) {
			instance = new WordManager();
		}
		return instance;
	}

	private WordManager() {
	}

	public String getFileDir() {
		return BasePath.STUDY_PATH_WORD;
	}

	/**
	 * The decimal hashCode may begin with a minus sign; deleteWord builds paths by appending this
	 * name directly to getFileDir, so that directory string has to end with a separator.
	 */
	public String getFileName(String url) {
		return String.valueOf(url.hashCode());
	}

	/**
	 * 下载任务的标记
	 */
	public String getTagUrl(String id) {
		return "Word_" + id;
	}

	private File getWordFile(String id) {
		return new File(FileManager.getInstance().getStudyFilePath(id));
	}

	/**
	 * 已下载的单词列表 JSON，未下载时返回 null
	 */
	public String getWordByID(String id) {
		return StudyPictureBookManager.readFile(getWordFile(id));
	}

	public void saveWord(String id, String json) {
		FileManager.getInstance().writeInputString(getWordFile(id), json);
	}

	/**
	 * 删除单词列表和其中的资源文件
	 */
	public void deleteWord(String id) {
		// The list is read before it is deleted because the resource addresses are only known from
		// its JSON; the list file is deleted even when the JSON is empty or missing.
		String json = getWordByID(id);
		if (!TextUtils.isEmpty(json)) {
			for (String url : getResourceList(json)) {
				FileManager.getInstance().deleteSingleFile(getFileDir() + getFileName(url));
			}
		}
		FileManager.getInstance().deleteSingleFile(getWordFile(id).getAbsolutePath());
	}

	/**
	 * 解析单词列表 JSON，无法解析时返回空列表
	 */
	public List<WordDetails> parseWordList(String json) {
		List<WordDetails> list = null;
		try {
			// A thrown exception and a null result from Gson both end in a new empty list, so
			// callers can loop over the result without a null check.
			list = new Gson().fromJson(json, new TypeToken<List<WordDetails>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<WordDetails>() : list;
	}

	/**
	 * 单词列表中要下载的资源：发音、释义图片、Tips 图片、视频、练习卡的发音和图片
	 */
	public ArrayList<String> getResourceList(String json) {
		// Addresses come out in first-seen order without repeats, because addUrl skips empty and
		// already collected ones; a word and its example sharing one audio address give a single
		// entry.
		ArrayList<String> urls = new ArrayList<String>();
		for (WordDetails details : parseWordList(json)) {
			if (details.getWord() != null) {
				addUrl(urls, details.getWord().getAudioUrl());
			}
			if (details.getExample() != null) {
				addUrl(urls, details.getExample().getAudioUrl());
			}
			addUrl(urls, details.getExplainPicture());
			addUrl(urls, details.getTipsPicture());
			addUrl(urls, details.getVideoUrl());
			if (details.getCard() != null) {
				addUrl(urls, details.getCard().getAudioUrl());
				// Every option string of a card is collected as a resource address, alongside the
				// card's audio.
				for (String option : details.getCard().getOptionList()) {
					addUrl(urls, option);
				}
			}
		}
		return urls;
	}

	/**
	 * 已下载的单词列表，发音和图片（包括练习卡的）换成已下载的本地文件（视频由 Helper.formatVideoUrl 查找）
	 */
	public List<WordDetails> getWordList(String id) {
		String json = getWordByID(id);
		// An empty or absent file gives an empty list. VideoUrl is left as the remote address
		// here.
		List<WordDetails> list = TextUtils.isEmpty(json) ? new ArrayList<WordDetails>() : parseWordList(json);
		for (WordDetails details : list) {
			formatItem(details.getWord());
			formatItem(details.getExample());
			details.setExplainPicture(getLocalPath(details.getExplainPicture()));
			details.setTipsPicture(getLocalPath(details.getTipsPicture()));
			if (details.getCard() != null) {
				details.getCard().setAudioUrl(getLocalPath(details.getCard().getAudioUrl()));
				List<String> options = details.getCard().getOptionList();
				// Options are overwritten by index in the list that getOptionList returns.
				for (int i = 0; i < options.size(); i++) {
					options.set(i, getLocalPath(options.get(i)));
				}
			}
		}
		return list;
	}

	private void formatItem(WordItem item) {
		if (item != null) {
			item.setAudioUrl(getLocalPath(item.getAudioUrl()));
		}
	}

	private String getLocalPath(String url) {
		return StudyPictureBookManager.getLocalPath(getFileDir(), url);
	}

	private void addUrl(List<String> urls, String url) {
		if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
			urls.add(url);
		}
	}
}
