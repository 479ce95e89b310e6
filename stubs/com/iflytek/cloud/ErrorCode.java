package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK (not served by any registry): the error codes the evaluator
 * stand-in reports, with MSC's values.
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
    /** RECORD_AUDIO is not granted. */
    public static final int ERROR_AUDIO_RECORD = 20006;
    /** The text to evaluate holds no word. */
    public static final int ERROR_EMPTY_UTTERANCE = 20009;
    /** startEvaluating while an evaluation is still running. */
    public static final int ERROR_ENGINE_BUSY = 21005;
}
