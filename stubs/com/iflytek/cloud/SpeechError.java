package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK (not served by any registry): an error given to
 * EvaluatorListener.onError, with an ErrorCode value and its description.
 */
public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
