package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK (not served by any registry): told when an engine made by
 * SpeechEvaluator.createEvaluator is ready (code ErrorCode.SUCCESS), on the main thread.
 */
public interface InitListener {
    void onInit(int code);
}
