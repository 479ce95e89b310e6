/*
 * Sends GET and multipart POST requests through OkHttpUtils, each tagged with the caller's Context
 * so that cancel(context) can drop a page's requests. Both paths build a RequestCall and hand it
 * to execute. execute turns the string body into a JSONObject and calls onSuccess, or calls
 * onFailure with a localized network-error message. After either of those it calls onFinish.
 * Upload progress is passed on as whole percentages, and only when the value changes.
 */
package com.norvetra.http;

import android.content.Context;

import com.ihimee.chs.R;
import com.norvetra.util.Helper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

/**
 * 网络请求：结果以 JSONObject 回到主线程，请求以 Context 为标记，可按页面取消
 */
public class IhimeeClient {

    public static void init() {
        // Calls getInstance only so the shared OkHttpUtils instance exists before the first
        // request.
        OkHttpUtils.getInstance();
    }

    public static RequestCall get(Context context, String url, IhimeeHttpParams params, RequestInterface callback) {
        // The Context tag is what cancel(context) matches on.
        RequestCall call = OkHttpUtils.get().url(url).tag(context).params(params.params).build();
        execute(context, url, call, callback);
        return call;
    }

    public static RequestCall post(Context context, String url, IhimeeHttpParams params, RequestInterface callback) {
        PostFormBuilder builder = OkHttpUtils.post().url(url).tag(context).params(params.params);
        // Each file becomes a multipart part: the map key is the field name and the file's own
        // name is the uploaded filename.
        for (Map.Entry<String, File> entry : params.files.entrySet()) {
            builder.addFile(entry.getKey(), entry.getValue().getName(), entry.getValue());
        }
        RequestCall call = builder.build();
        execute(context, url, call, callback);
        return call;
    }

    private static void execute(final Context context, final String url, RequestCall call, final RequestInterface callback) {
        call.execute(new StringCallback() {
            // Starting at -1 means the first report, even 0%, is always forwarded. After that,
            // progress 0.501 and 0.509 both give 50, so the second is dropped.
            int percent = -1;

            @Override
            public void inProgress(float progress, long total) {
                int p = (int) (progress * 100);
                if (p != percent) {
                    percent = p;
                    callback.onProgress(p);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Helper.log("request failed: " + url + " " + e);
                if (!call.isCanceled()) {   // 取消的请求不再回调
                    // A failed call that was not cancelled gets the generic message followed by
                    // onFinish. A cancelled call gets neither, so UI waiting on onFinish is not
                    // released.
                    callback.onFailure(context.getString(R.string.network_error));
                    callback.onFinish();
                }
            }

            @Override
            public void onResponse(String response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (Exception e) {
                    Helper.log("bad response: " + url + " " + response);
                }
                if (json != null) {
                    // The status passed on is always the literal 200, whatever the real HTTP
                    // status was.
                    callback.onSuccess(200, json);
                } else {
                    callback.onFailure(context.getString(R.string.network_error));
                }
                // Runs after both branches, so every completed response ends with exactly one
                // onFinish.
                callback.onFinish();
            }
        });
    }

    public static void cancel(Context context) {
        OkHttpUtils.getInstance().cancelTag(context);
    }

    /**
     * Goes through the OkHttp dispatcher, so it cancels every queued and running call regardless
     * of tag.
     */
    public static void cancelAll() {
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
    }
}
