package com.norvetra.friendcircle.model;

/**
 * 评论类型，type 与接口中的 Type 一致
 */
public enum CommentType {
	TEXT(1), // 文字评论
	VOICE(2), // 语音评论
	PRAISE(3); // 点赞

	public final int type;

	CommentType(int type) {
		this.type = type;
	}
}
