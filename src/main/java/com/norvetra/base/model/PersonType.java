package com.norvetra.base.model;

/**
 * 用户类型，value 与服务器返回的 PersonType 一致；其他值（如 0）为家长
 */
public enum PersonType {
	TEACHER(1), // 老师
	PRINCIPAL(2);// 校长

	private final int value;

	PersonType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
