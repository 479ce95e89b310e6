/*
 * Mutable bean for one entry in a homework list. It holds the cover, text, time, submission
 * counts, a new-message count and the recordings attached to the homework. Every setter stores its
 * value unchecked, and the recordings list is reached only through its getter.
 */
package com.norvetra.homework.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表中的一项
 */
public class HomeworkItem {
	private String coverUrl;
	/**
	 * Created with the object and given no setter, so it is never null and callers add recordings
	 * by mutating the list that getAudioFileList() returns.
	 */
	private List<AudioItem> audioFileList = new ArrayList<AudioItem>();
	private String desc;
	private String time;
	private int totalStu; // 学生总数
	/**
	 * No check keeps this at or below totalStu, so a display such as 3/40 depends entirely on the
	 * values that were set.
	 */
	private int currentStu; // 已提交人数
	private int newMessage;
	private int sWorkID; // 自己作答的ID，0为未提交

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public List<AudioItem> getAudioFileList() {
		return audioFileList;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getTotalStu() {
		return totalStu;
	}

	public void setTotalStu(int totalStu) {
		this.totalStu = totalStu;
	}

	public int getCurrentStu() {
		return currentStu;
	}

	public void setCurrentStu(int currentStu) {
		this.currentStu = currentStu;
	}

	public int getNewMessage() {
		return newMessage;
	}

	public void setNewMessage(int newMessage) {
		this.newMessage = newMessage;
	}

	public int getSWorkID() {
		return sWorkID;
	}

	public void setSWorkID(int sWorkID) {
		this.sWorkID = sWorkID;
	}
}
