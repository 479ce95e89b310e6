/*
 * Holds the limits a multimedia homework answer must respect. Because it extends BaseModel, the
 * same object also carries the response's ResultCode and ErrorInfo, which
 * MediaWorkParse.parseWorkScene writes after filling the limits.
 */
package com.norvetra.homework.model;

import com.norvetra.base.model.BaseModel;

/**
 * 多媒体作业的限制：录音时长和个数、图片个数、视频个数和时长、文字长度。个数为0表示不能使用该类型
 */
public class MediaWorkScene extends BaseModel {
	private int audioDuration; // 每段录音最长秒数
	/**
	 * Every count defaults to 0, so a scene that was never filled, or one parsed from a missing
	 * Result, disables every media type.
	 */
	private int audioMaxNum;
	private int imageMaxNum;
	private int videoMaxNum;
	/**
	 * Unlike the media counts, the class rule gives no meaning for 0 here.
	 */
	private int textMaxLength;
	private int videoDuration; // 视频最长秒数

	public int getAudioDuration() {
		return audioDuration;
	}

	public void setAudioDuration(int audioDuration) {
		this.audioDuration = audioDuration;
	}

	public int getAudioMaxNum() {
		return audioMaxNum;
	}

	public void setAudioMaxNum(int audioMaxNum) {
		this.audioMaxNum = audioMaxNum;
	}

	public int getImageMaxNum() {
		return imageMaxNum;
	}

	public void setImageMaxNum(int imageMaxNum) {
		this.imageMaxNum = imageMaxNum;
	}

	public int getVideoMaxNum() {
		return videoMaxNum;
	}

	public void setVideoMaxNum(int videoMaxNum) {
		this.videoMaxNum = videoMaxNum;
	}

	public int getTextMaxLength() {
		return textMaxLength;
	}

	public void setTextMaxLength(int textMaxLength) {
		this.textMaxLength = textMaxLength;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}
}
