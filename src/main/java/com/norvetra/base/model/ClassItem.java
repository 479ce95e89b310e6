/*
 * Plain holder for one class; UserInfo.getClassId joins the ids of these items.
 */
package com.norvetra.base.model;

/**
 * 班级：编号和名称
 */
public class ClassItem {
	private String id;// 班级编号
	private String name;// 班级名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
