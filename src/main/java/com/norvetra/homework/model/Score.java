/*
 * Maps integer score values to display names. MediaWorkParse.parseScore fills it, and a repeated
 * value keeps the last name.
 */
package com.norvetra.homework.model;

import android.util.SparseArray;

/**
 * 评分选项：分值对应的名称，例如 0 未评分，1 一般 … 5 优秀
 */
public class Score {
	private SparseArray<String> optionValue = new SparseArray<String>();

	public SparseArray<String> getOptionValue() {
		return optionValue;
	}
}
