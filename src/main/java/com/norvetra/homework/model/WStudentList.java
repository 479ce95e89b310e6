/*
 * Groups students who share one submission state under a server-supplied label.
 */
package com.norvetra.homework.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一状态（未提交、等待评分、已完成）的学生
 */
public class WStudentList {
	/**
	 * parseStudentList picks this by indexing StudentState.values() with the server's State
	 * number, so the enum's declaration order must stay 0, 1, 2 as the server numbers them.
	 */
	private WStudentListAdapter.StudentState state;
	private String stateName;
	private List<WStudent> studentList = new ArrayList<WStudent>();

	public WStudentListAdapter.StudentState getState() {
		return state;
	}

	public void setState(WStudentListAdapter.StudentState state) {
		this.state = state;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public List<WStudent> getStudentList() {
		return studentList;
	}
}
