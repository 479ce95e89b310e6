package com.norvetra.chat.model;

/**
 * 聊天消息的文件类型，value 与接口中的 FileType 一致
 */
public enum ChatFileType {
	CHAT_TEXT(1), // 文字
	CHAT_PHOTO(2), // 图片
	CHAT_IMAGE_VOICE(3), // 图片加语音
	CHAT_VIDEO(4), // 视频
	CHAT_PICTURE_BOOK(5); // 分享的绘本

	public final int value;

	ChatFileType(int value) {
		this.value = value;
	}
}
