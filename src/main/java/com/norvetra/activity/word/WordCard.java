/*
 * One word practice card, filled from JSON by field name. The options are image URLs, and
 * AnswerValue lists the indexes of the correct options, counted from 0.
 */
package com.norvetra.activity.word;

import java.util.List;

/**
 * 单词练习卡：单词、发音、选项（图片地址）和正确答案（选项序号，从 0 开始）。
 * 字段名与 JSON 的键一致（Gson 填充）。
 */
public class WordCard {
	private String Content;
	private String AudioUrl;
	private List<String> OptionList;
	/**
	 * Holds option indexes, so a value of 2 means the third entry of OptionList is correct.
	 */
	private List<Integer> AnswerValue;

	public String getContent() {
		return Content;
	}

	public String getAudioUrl() {
		return AudioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}

	public List<String> getOptionList() {
		return OptionList;
	}

	public List<Integer> getAnswerValue() {
		return AnswerValue;
	}
}
