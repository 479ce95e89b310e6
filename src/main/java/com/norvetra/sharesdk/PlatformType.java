/*
 * Share targets, each carrying the integer type code that platform models store and compare.
 */
package com.norvetra.sharesdk;

public enum PlatformType {
	WeChat(1),
	WechatMoments(2),
	Sina(3),
	QZone(4),
	QQ(5),
	TeacherChat(7);
	int value;
	private PlatformType(int value) {
		this.value = value;
	}
	public int getValue(){
		return this.value;
	}
}
