/*
 * Holds one piece of multimedia homework content: text, author avatar, creation time, and lists of
 * recordings, images and videos. MediaWorkParse.parseWorkItem builds it by setting the scalar
 * fields and appending to each list through its getter.
 */
package com.norvetra.homework.model;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多媒体作业内容（老师布置的作业或学生的作答）：文字、录音、图片和视频
 */
public class MediaWorkItem {
	private String avatar;
	private String desc;
	private String createTime;
	/**
	 * The three lists start empty and have no setters, so an item with no media of some type still
	 * returns an empty, non-null list.
	 */
	private List<AudioItem> audioList = new ArrayList<AudioItem>();
	private List<BaseImage> imageList = new ArrayList<BaseImage>();
	private List<DynamicVideo> videoList = new ArrayList<DynamicVideo>();

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<AudioItem> getAudioList() {
		return audioList;
	}

	public List<BaseImage> getImageList() {
		return imageList;
	}

	public List<DynamicVideo> getVideoList() {
		return videoList;
	}
}
