/*
 * Receives the result of a single answer on a word practice card.
 */
package com.norvetra.activity.word;

/**
 * 单词练习卡的答题结果
 */
public interface WordCardListener {

	void onAnswerCorrect(WordCard wordCard);

	void onAnswerError(WordCard wordCard);
}
