/*
 * Base class for a word practice card. It keeps the current card, the listener and the answers the
 * user picked, while subclasses draw the card and show or hide the correct or wrong marker.
 * Subclasses report a result through answerCorrect or answerError, which forward it to the
 * listener.
 */
package com.norvetra.activity.word;

import android.view.View;

import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词练习卡模板：保存卡片、监听和用户选择的答案，子类负责显示
 */
public abstract class WBaseTemplate {
	protected View layout;
	protected WordCard mWordCard;
	protected WordCardListener mWordCardListener;
	/**
	 * [0] 答对标记，[1] 答错标记
	 */
	protected int[] resID = {R.drawable.icon_correct, R.drawable.icon_error};

	/**
	 * The list is final and returned directly by getAnswerList, so callers see and can change the
	 * live answers.
	 */
	private final List<Integer> answerList = new ArrayList<Integer>();

	/**
	 * Binding a new card also clears earlier answers, so one card's choices never carry into the
	 * next card.
	 */
	public void initValue(WordCard wordCard, WordCardListener listener) {
		mWordCard = wordCard;
		mWordCardListener = listener;
		answerList.clear();
	}

	public abstract void showAnswerView(int resId);

	public abstract void hideAnswerView();

	public List<Integer> getAnswerList() {
		return answerList;
	}

	public void clearAnswer() {
		answerList.clear();
	}

	/**
	 * 单选：只保留这一个答案
	 */
	public void addAnswerSingle(int answer) {
		// The list is cleared first, so a single-choice card holds at most one answer.
		answerList.clear();
		answerList.add(answer);
	}

	public void answerCorrect() {
		if (mWordCardListener != null) {
			mWordCardListener.onAnswerCorrect(mWordCard);
		}
	}

	public void answerError() {
		if (mWordCardListener != null) {
			mWordCardListener.onAnswerError(mWordCard);
		}
	}
}
