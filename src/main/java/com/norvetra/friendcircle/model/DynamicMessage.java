/*
 * Plain data holder for one circle notification. It records who reacted (avatar, nickname, time),
 * the reaction itself (a type plus text, or a voice clip's path and duration) and a preview of the
 * targeted post, which is text or a thumbnail depending on msgType. It has only getters and
 * setters, with no parcelling or validation. Every field stays null or 0 until set.
 */
package com.norvetra.friendcircle.model;

/**
 * 圈子新消息：别人对我的动态的评论、语音或点赞
 */
public class DynamicMessage {
	private int msgType; // 被评论动态的类型 DynamicType
	private int type; // 评论类型 CommentType
	private String desc; // 文字动态的内容
	private String photoPath; // 图片、视频动态的预览图
	private String headImage;
	private String nickName;
	/**
	 * Kept as whatever string the caller supplies; nothing here parses it.
	 */
	private String time;
	private String content;
	/**
	 * Stored as text, unlike the int durations used elsewhere for recorded clips.
	 */
	private String voiceDuration;
	private String voicePath;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
}
