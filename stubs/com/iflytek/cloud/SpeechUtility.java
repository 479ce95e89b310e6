package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek MSC SDK (not served by any registry). createUtility takes MSC's
 * "key=value,key=value" parameters and must name an appid; evaluators can be created only after
 * it. There is no cloud to check the appid against, so any non-empty one is accepted.
 */
public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /** Returns the utility, or null when params name no appid. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = SpeechEvaluator.parseParams(params).get("appid");
        if (appId == null || appId.trim().length() == 0) {
            return null;
        }
        utility = new SpeechUtility();
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
