/*
 * A list of study items via BaseList, plus two int settings carried with it, homeworkType and
 * allowDownload, both 0 unless set.
 */
package com.norvetra.activity.study.model;

import com.norvetra.base.model.BaseList;

public class StudyItemModel extends BaseList<StudyItem> {
	
	
	private int homeworkType;
	private int allowDownload;
	
	
	public int getHomeworkType() {
		return homeworkType;
	}
	public void setHomeworkType(int homeworkType) {
		this.homeworkType = homeworkType;
	}
	public int getAllowDownload() {
		return allowDownload;
	}
	public void setAllowDownload(int allowDownload) {
		this.allowDownload = allowDownload;
	}

	
	
	
}
