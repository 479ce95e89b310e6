/*
 * Plain holder for one recording: where it plays from and its length in seconds.
 * MediaWorkParse.parseWorkItem fills it from the AudioList entries.
 */
package com.norvetra.homework.model;

/**
 * 作业中的一段录音：播放地址（或本地路径）和时长（秒）
 */
public class AudioItem {
	private int duration;
	private String playPath;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getPlayPath() {
		return playPath;
	}

	public void setPlayPath(String playPath) {
		this.playPath = playPath;
	}
}
