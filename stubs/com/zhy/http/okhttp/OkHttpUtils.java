/*
 * Replacement for zhy okhttputils (com.zhy.http.okhttp, not served by any registry): the members the app calls,
 * handing on to okhttp3. Requests go out on okhttp's threads; callbacks reach the main thread.
 * The setting `norvetra.api` (a system property such as http://127.0.0.1:PORT) sends every request to that scheme,
 * host and port, keeping the path and query; unset, URLs go out as written.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Points a URL at the `norvetra.api` setting when it is set. */
    public static String redirect(String url) {
        String api = System.getProperty("norvetra.api");
        HttpUrl target = api == null || api.isEmpty() ? null : HttpUrl.parse(api);
        HttpUrl source = HttpUrl.parse(url);
        if (target == null || source == null) {
            return url;
        }
        return source.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
