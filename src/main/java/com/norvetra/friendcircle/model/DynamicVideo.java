/*
 * Carries one video's thumbnail path, its video path or URL, and its duration, all as strings. It
 * implements Parcelable so videos can be passed between activities. The private Parcel constructor
 * reads the three strings in the same order writeToParcel writes them.
 */
package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态或作业中的视频：缩略图、视频地址（或本地路径）和时长
 */
public class DynamicVideo implements Parcelable {
	private String thumbPath;
	private String path;
	/**
	 * Text form of the length; WMediaWorkActivity fills it with the picked file's duration divided
	 * by 1000 and truncated.
	 */
	private String duration;

	public DynamicVideo() {
	}

	/**
	 * Order must match writeToParcel: thumbnail, path, duration.
	 */
	private DynamicVideo(Parcel in) {
		thumbPath = in.readString();
		path = in.readString();
		duration = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(thumbPath);
		dest.writeString(path);
		dest.writeString(duration);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<DynamicVideo> CREATOR = new Parcelable.Creator<DynamicVideo>() {
		public DynamicVideo createFromParcel(Parcel in) {
			return new DynamicVideo(in);
		}

		public DynamicVideo[] newArray(int size) {
			return new DynamicVideo[size];
		}
	};

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
