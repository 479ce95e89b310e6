package com.ihimee.chs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 播放列表中的一项（AIDL parcelable，见 MusicItem.aidl）。
 * 字段名与服务器 JSON 的键一致，Gson 可直接填充。
 */
public class MusicItem implements Parcelable {
	private String Id;
	private String Title;
	private String Duration; //时长 如 03:25
	private String UrlPath; //播放地址

	public static final Parcelable.Creator<MusicItem> CREATOR = new Parcelable.Creator<MusicItem>() {
		public MusicItem createFromParcel(Parcel in) {
			return new MusicItem(in);
		}

		public MusicItem[] newArray(int size) {
			return new MusicItem[size];
		}
	};

	public MusicItem() {
	}

	/**
	 * 读取顺序须与 writeToParcel 一致，子类在其后读取自己的字段。
	 */
	protected MusicItem(Parcel in) {
		Id = in.readString();
		Title = in.readString();
		Duration = in.readString();
		UrlPath = in.readString();
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDuration() {
		return Duration;
	}

	public void setDuration(String duration) {
		Duration = duration;
	}

	public String getUrlPath() {
		return UrlPath;
	}

	public void setUrlPath(String urlPath) {
		UrlPath = urlPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Id);
		dest.writeString(Title);
		dest.writeString(Duration);
		dest.writeString(UrlPath);
	}
}
