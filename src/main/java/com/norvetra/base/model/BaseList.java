/*
 * Reply model whose list starts empty rather than null, so callers can loop over it before any
 * data is set.
 */
package com.norvetra.base.model;

import java.util.ArrayList;

/**
 * 返回结果为列表的接口数据
 */
public class BaseList<T> extends BaseModel {
	private ArrayList<T> list = new ArrayList<T>();

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}
}
