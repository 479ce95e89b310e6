/*
 * One evaluation sentence with its translation, whether its row is the expanded one, and its
 * latest Result. SpeechAdapter.selectItem leaves only the tapped item with speeching true. result
 * stays null until an evaluation succeeds, and a null result shows as an empty score.
 */
package com.norvetra.activity.speech;

/**
 * 一条评测句子：英文原文、译文，是否为当前展开评测的一条，以及最近一次评测结果
 */
public class SpeechItem {
    private String title;
    private String desc;
    private boolean speeching;
    private Result result;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSpeeching() {
        return speeching;
    }

    public void setSpeeching(boolean speeching) {
        this.speeching = speeching;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
