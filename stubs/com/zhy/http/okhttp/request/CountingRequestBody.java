/* Part of the okhttputils replacement (see OkHttpUtils): reports upload progress to the call's Callback. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

class CountingRequestBody extends RequestBody {
    private final RequestBody body;
    private final RequestCall requestCall;

    CountingRequestBody(RequestBody body, RequestCall requestCall) {
        this.body = body;
        this.requestCall = requestCall;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        // An IOException from the wrapped body is thrown from here, unlike okhttputils, whose
        // version returns -1 instead.
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                final float progress = total > 0 ? written * 1.0f / total : 1;
                OkHttpUtils.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        requestCall.callback.inProgress(progress, total);
                    }
                });
            }
        });
        body.writeTo(counting);
        counting.flush();
    }
}
