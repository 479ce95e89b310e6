/*
 * Holds one chat message as plain fields with getters and setters. ChatCache copies every field
 * except timeShow to and from chat_table, so timeShow exists only in memory.
 */
package com.norvetra.chat.model;

/**
 * 一条聊天消息。本地未发出的消息 chatID 为负数，发送成功后换成服务器ID
 */
public class ChatItem {
	/**
	 * Holds the server id when positive; 0 is the default when unset. When it changes,
	 * ChatCache.updateChat finds the row by the old value.
	 */
	private int chatID;
	private String senderId;
	private String receiverId; // 接收者ID（好友或群）
	private String senderName;
	private String senderAvatar;
	private String content;
	/**
	 * Defaults to a text message, so an item with no type set is stored as CHAT_TEXT.
	 */
	private int fileType = ChatFileType.CHAT_TEXT.value;
	private String path; // 图片、视频的地址或本地路径
	private String smallImage; // 缩略图
	/**
	 * Stays 0 until known; ChatCache.updateImageSize can fill in width and height later by chat
	 * id.
	 */
	private int imageWidth;
	private int imageHeight;
	private String voicePath; // 图片语音消息的语音地址
	private String bookId; // 分享的绘本ID
	private String date;
	/**
	 * Defaults to ChatState.SUCCESS; any other state has to be set explicitly.
	 */
	private int sendType = ChatState.SUCCESS.value;
	/**
	 * A display flag only: ChatTable has no column for it, so a value set here is lost when the
	 * item is stored and comes back as false.
	 */
	private boolean timeShow;

	public int getChatID() {
		return chatID;
	}

	public void setChatID(int chatID) {
		this.chatID = chatID;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderAvatar() {
		return senderAvatar;
	}

	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public boolean isTimeShow() {
		return timeShow;
	}

	public void setTimeShow(boolean timeShow) {
		this.timeShow = timeShow;
	}
}
