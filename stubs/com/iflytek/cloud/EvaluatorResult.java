package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK (not served by any registry): one evaluation result, the XML
 * described in SpeechEvaluator.
 */
public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
