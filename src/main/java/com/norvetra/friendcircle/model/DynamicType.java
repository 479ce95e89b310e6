package com.norvetra.friendcircle.model;

/**
 * 动态类型，value 与接口中的 Type 一致
 */
public enum DynamicType {
	TEXT(1), // 文字
	IMAGE(2), // 图片
	VIDEO(3); // 视频

	public final int value;

	DynamicType(int value) {
		this.value = value;
	}
}
