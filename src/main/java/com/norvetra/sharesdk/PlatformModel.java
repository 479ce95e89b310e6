/*
 * Plain holder for one share target: the label and icon resource that ShareDialog draws in a grid
 * cell, plus an int type for the click handler.
 */
package com.norvetra.sharesdk;

/**
 * 分享平台：标题、图标、类型（PlatformType 的值）
 */
public class PlatformModel {
	private String title;
	private int iconId;
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
