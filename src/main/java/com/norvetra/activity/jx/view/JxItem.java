package com.norvetra.activity.jx.view;

/**
 * 家校/我的 列表项（旧版分组格式，本地缓存仍可能保存这种格式）
 */
public class JxItem {
	private int type;
	private String title;
	private String imageURL;
	private String url;
	private int messageNum;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}
}
