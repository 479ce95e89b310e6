package com.norvetra.activity.study;

/**
 * 音乐播放相关的共享状态
 */
public class MusicConstant {

	/**
	 * 正在播放的浮动图标的位置（距上边的像素），各学习列表页共用
	 */
	public static int floatingViewY;
}
