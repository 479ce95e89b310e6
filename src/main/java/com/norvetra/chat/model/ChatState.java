/*
 * Send state of a chat message, each paired with a fixed int value.
 */
package com.norvetra.chat.model;

/**
 * 消息的发送状态，保存在本地缓存中
 */
public enum ChatState {
	SUCCESS(0), // 已发送
	PROGRESS(1), // 发送中
	FAIL(2); // 发送失败

	public final int value;

	ChatState(int value) {
		this.value = value;
	}
}
