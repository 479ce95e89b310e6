/*
 * Holds one comment on a feed post: its author, a type code, text or voice content, and an
 * optional reply target. It implements Parcelable so it can be passed between Android components.
 * The private Parcel constructor reads the fields in exactly the order writeToParcel writes them
 * (int, int, string, int, string, string, string, int, string). CREATOR sends unparcelling through
 * that constructor. The public no-argument constructor and the setters are for building an
 * instance field by field.
 */
package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态下的一条评论（文字、语音或点赞）
 */
public class DynamicComment implements Parcelable {
	private int commentID;
	private int userID;
	private String nickName;
	/**
	 * A numeric kind code for the comment; this class stores it without interpreting it.
	 */
	private int type;
	private String content;
	private String voiceURL;
	private String voiceDuration;
	private int replyUserId; // 大于0时为回复某人
	private String replyUserName;

	public DynamicComment() {
	}

	/**
	 * Must read in the same order and with the same int/string kinds as writeToParcel. Adding a
	 * field means changing both methods at the same position, or every later field is read from
	 * the wrong place in the parcel.
	 */
	private DynamicComment(Parcel in) {
		commentID = in.readInt();
		userID = in.readInt();
		nickName = in.readString();
		type = in.readInt();
		content = in.readString();
		voiceURL = in.readString();
		voiceDuration = in.readString();
		replyUserId = in.readInt();
		replyUserName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(commentID);
		dest.writeInt(userID);
		dest.writeString(nickName);
		dest.writeInt(type);
		dest.writeString(content);
		dest.writeString(voiceURL);
		dest.writeString(voiceDuration);
		dest.writeInt(replyUserId);
		dest.writeString(replyUserName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Required by the Parcelable contract; createFromParcel rebuilds one instance and newArray
	 * lets typed arrays be recreated.
	 */
	public static final Parcelable.Creator<DynamicComment> CREATOR = new Parcelable.Creator<DynamicComment>() {
		public DynamicComment createFromParcel(Parcel in) {
			return new DynamicComment(in);
		}

		public DynamicComment[] newArray(int size) {
			return new DynamicComment[size];
		}
	};

	public int getCommentID() {
		return commentID;
	}

	public void setCommentID(int commentID) {
		this.commentID = commentID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoiceURL() {
		return voiceURL;
	}

	public void setVoiceURL(String voiceURL) {
		this.voiceURL = voiceURL;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public int getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}
}
