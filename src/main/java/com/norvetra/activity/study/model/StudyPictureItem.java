/*
 * A locally saved recorded picture book. It reuses StudyItem's fields and parcels two extra values
 * after them, where Id is the local number and ResId is the server resource number.
 */
package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地保存的录音绘本：Id 为本地编号，ResId 为绘本资源（服务器）编号，Time 为保存时间
 */
public class StudyPictureItem extends StudyItem {
	private int ResId;
	private String Time;

	public static final Parcelable.Creator<StudyPictureItem> CREATOR = new Parcelable.Creator<StudyPictureItem>() {
		public StudyPictureItem createFromParcel(Parcel in) {
			return new StudyPictureItem(in);
		}

		public StudyPictureItem[] newArray(int size) {
			return new StudyPictureItem[size];
		}
	};

	public StudyPictureItem() {
	}

	/**
	 * The superclass fields are read first, then ResId and Time, which mirrors writeToParcel
	 * below.
	 */
	protected StudyPictureItem(Parcel in) {
		super(in);
		ResId = in.readInt();
		Time = in.readString();
	}

	public int getResId() {
		return ResId;
	}

	public void setResId(int resId) {
		ResId = resId;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields must be written first, because the Parcel constructor reads them
		// through super(in) before ResId and Time.
		super.writeToParcel(dest, flags);
		dest.writeInt(ResId);
		dest.writeString(Time);
	}
}
