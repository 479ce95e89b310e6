/*
 * A study list entry that extends MusicItem, so that audio items can be placed in a playlist
 * directly. It adds type, image, counts and description, and parcels them after the fields written
 * by MusicItem. equals and hashCode treat two items as the same when both their type and their ID
 * match.
 */
package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ihimee.chs.MusicItem;

/**
 * 学习列表的一项。字段名与服务器 JSON 的键一致（Gson 填充），
 * Id、Title、Duration、UrlPath 在 MusicItem 中，音频项可直接放入播放列表。
 */
public class StudyItem extends MusicItem {
	private String ImageUrl;
	private int FileType;
	private int NewCount;
	private String CreateTime;
	private String Desc;
	/**
	 * Because the field is transient, Gson leaves it out, and writeToParcel does not write it
	 * either, so it is lost when the item is parcelled.
	 */
	private transient int progress; //下载进度 0-100，只用于界面显示

	public static final Parcelable.Creator<StudyItem> CREATOR = new Parcelable.Creator<StudyItem>() {
		public StudyItem createFromParcel(Parcel in) {
			return new StudyItem(in);
		}

		public StudyItem[] newArray(int size) {
			return new StudyItem[size];
		}
	};

	public StudyItem() {
	}

	/**
	 * The superclass fields come first, then these fields in the same order writeToParcel writes
	 * them.
	 */
	protected StudyItem(Parcel in) {
		super(in);
		ImageUrl = in.readString();
		FileType = in.readInt();
		NewCount = in.readInt();
		CreateTime = in.readString();
		Desc = in.readString();
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public int getFileType() {
		return FileType;
	}

	public void setFileType(int fileType) {
		FileType = fileType;
	}

	/**
	 * Stores the enum's server value, so getFileType2 maps it back to the same type.
	 */
	public void setFileType(StudyItemType type) {
		FileType = type.value;
	}

	/**
	 * 未知的类型返回 null
	 */
	public StudyItemType getFileType2() {
		return StudyItemType.getType(FileType);
	}

	public int getNewCount() {
		return NewCount;
	}

	public void setNewCount(int newCount) {
		NewCount = newCount;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * 同一类型、同一 Id 即为同一项
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof StudyItem)) return false;
		StudyItem other = (StudyItem) o;
		// Two items match only when both type and ID are equal. Two null IDs count as equal, so a
		// video and an audio item with the same ID stay distinct.
		return FileType == other.FileType && (getId() == null ? other.getId() == null : getId().equals(other.getId()));
	}

	@Override
	public int hashCode() {
		// The hash combines the type and the ID hash, consistent with equals. A type of 2 with a
		// null ID gives 62.
		return 31 * FileType + (getId() == null ? 0 : getId().hashCode());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass part must be written first, because the Parcel constructor reads it first
		// through super(in).
		super.writeToParcel(dest, flags);
		dest.writeString(ImageUrl);
		dest.writeInt(FileType);
		dest.writeInt(NewCount);
		dest.writeString(CreateTime);
		dest.writeString(Desc);
	}
}
