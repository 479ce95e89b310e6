/*
 * A named class group that holds its contacts; the contact list starts empty and is returned by
 * reference, so callers add to it directly.
 */
package com.norvetra.chat.model;

import java.util.ArrayList;

/**
 * 通讯录中的一个班级及其联系人
 */
public class LinkGroupItem {
	private String id;
	private String className;
	private ArrayList<LinkItem> linkList = new ArrayList<LinkItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public ArrayList<LinkItem> getLinkList() {
		return linkList;
	}
}
