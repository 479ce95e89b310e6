/*
 * One page of a picture book, filled from JSON by field name and passed between components as a
 * Parcelable. Time is the page's start time in seconds, and getDuration converts it to
 * milliseconds.
 */
package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绘本的一页。字段名与 JSON 的键一致（Gson 填充）：Photo 图片，Text 文字，
 * Time 本页在音频中的开始时间（秒）。
 */
public class PictureItem implements Parcelable {
	private String Photo;
	private String Text;
	private int Time;

	public static final Parcelable.Creator<PictureItem> CREATOR = new Parcelable.Creator<PictureItem>() {
		public PictureItem createFromParcel(Parcel in) {
			return new PictureItem(in);
		}

		public PictureItem[] newArray(int size) {
			return new PictureItem[size];
		}
	};

	public PictureItem() {
	}

	/**
	 * Fields are read in the same order writeToParcel writes them. Changing one order without the
	 * other shifts every value.
	 */
	protected PictureItem(Parcel in) {
		Photo = in.readString();
		Text = in.readString();
		Time = in.readInt();
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public int getTime() {
		return Time;
	}

	public void setTime(int time) {
		Time = time;
	}

	/**
	 * 本页开始时间，毫秒
	 */
	public int getDuration() {
		// Converts seconds to milliseconds, so a Time of 12 gives 12000.
		return Time * 1000;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Photo);
		dest.writeString(Text);
		dest.writeInt(Time);
	}
}
