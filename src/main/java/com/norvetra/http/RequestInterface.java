/*
 * Base callback with empty bodies, so callers override only the events they need. IhimeeClient
 * calls it on success, failure, finish and progress.
 */
package com.norvetra.http;

import org.json.JSONObject;

/**
 * 网络请求回调（主线程）：onSuccess 或 onFailure，之后 onFinish；上传时 onProgress 报告百分比
 */
public class RequestInterface {

    public void onSuccess(int statusCode, JSONObject jsonObject) {
    }

    public void onFailure(String errorResponse) {
    }

    public void onFinish() {
    }

    public void onProgress(int percent) {
    }
}
