/*
 * A parsed speech evaluation result: an overall score plus per-word scores. The setter and the
 * Word constructor are package-private, so only code in this package, such as XmlResultParser,
 * builds results. words is final, but the returned list is mutable and is filled by adding to
 * getWords().
 */
package com.norvetra.activity.speech;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音评测结果：总分和每个单词的得分
 */
public class Result {
    private float totalScore;
    private final List<Word> words = new ArrayList<Word>();

    public float getTotalScore() {
        return totalScore;
    }

    void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public List<Word> getWords() {
        return words;
    }

    public static class Word {
        private final String content;
        private final float totalScore;

        Word(String content, float totalScore) {
            this.content = content;
            this.totalScore = totalScore;
        }

        public String getContent() {
            return content;
        }

        public float getTotalScore() {
            return totalScore;
        }
    }
}
