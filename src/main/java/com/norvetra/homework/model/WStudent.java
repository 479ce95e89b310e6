/*
 * One student in a homework roster: their answer id, the score value they were given and their
 * basic profile. The score value is looked up in Score's option map.
 */
package com.norvetra.homework.model;

import com.norvetra.base.model.MyPerson;

/**
 * 作业名单中的一个学生。workId 为学生作答的ID，未提交时为0
 */
public class WStudent {
	private int workId;
	/**
	 * Becomes 0 when the server omits ScoreValue, because parseStudentList reads it with optInt.
	 */
	private int scoreValue;
	private MyPerson person;

	public int getWorkId() {
		return workId;
	}

	public void setWorkId(int workId) {
		this.workId = workId;
	}

	public int getScoreValue() {
		return scoreValue;
	}

	public void setScoreValue(int scoreValue) {
		this.scoreValue = scoreValue;
	}

	public MyPerson getPerson() {
		return person;
	}

	public void setPerson(MyPerson person) {
		this.person = person;
	}
}
