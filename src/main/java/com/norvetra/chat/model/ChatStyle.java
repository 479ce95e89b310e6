/*
 * What a conversation may send, each paired with a fixed int value.
 */
package com.norvetra.chat.model;

/**
 * 会话可发送的内容：CHAT_ALL 文字和图片，CHAT_TEXT 只能发文字
 */
public enum ChatStyle {
	CHAT_ALL(0),
	CHAT_TEXT(1);

	public final int value;

	ChatStyle(int value) {
		this.value = value;
	}
}
