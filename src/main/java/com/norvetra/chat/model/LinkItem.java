/*
 * A contact together with a summary of its latest message, which can travel through an Android
 * Parcel. writeToParcel and the private Parcel constructor handle the fields in one fixed order,
 * and CREATOR is how the platform rebuilds an instance from that data.
 */
package com.norvetra.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人：会话对象及其最后一条消息，作为 FriendItem 传给 ChatActivity
 */
public class LinkItem implements Parcelable {
	private String userId;
	private String userName;
	private String avatar;
	private String content; // 最后一条消息
	private int fileType;
	private String date; // 最后一条消息时间
	private int lastId; // 服务器上最后一条消息ID
	/**
	 * Defaults to the value of CHAT_ALL when never set; it is kept as an int so it can be written
	 * to the parcel.
	 */
	private int chatStyle = ChatStyle.CHAT_ALL.value;

	public LinkItem() {
	}

	/**
	 * Reads must follow exactly the order and types used in writeToParcel, so a new field has to
	 * go in at the same position in both places.
	 */
	private LinkItem(Parcel in) {
		userId = in.readString();
		userName = in.readString();
		avatar = in.readString();
		content = in.readString();
		fileType = in.readInt();
		date = in.readString();
		lastId = in.readInt();
		chatStyle = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(avatar);
		dest.writeString(content);
		dest.writeInt(fileType);
		dest.writeString(date);
		dest.writeInt(lastId);
		dest.writeInt(chatStyle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Required by Parcelable: the platform looks up this static field by name to recreate single
	 * items and arrays.
	 */
	public static final Parcelable.Creator<LinkItem> CREATOR = new Parcelable.Creator<LinkItem>() {
		public LinkItem createFromParcel(Parcel in) {
			return new LinkItem(in);
		}

		public LinkItem[] newArray(int size) {
			return new LinkItem[size];
		}
	};

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getLastId() {
		return lastId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public int getChatStyle() {
		return chatStyle;
	}

	public void setChatStyle(int chatStyle) {
		this.chatStyle = chatStyle;
	}
}
