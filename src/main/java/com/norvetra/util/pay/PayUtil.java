/*
 * Runs an Alipay order on a new worker thread for every payALi call and delivers the outcome to
 * the PayListener on the main thread. The result map is read only after it is posted back, so both
 * listener callbacks run on the main thread.
 */
package com.norvetra.util.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.norvetra.util.Helper;

import java.util.Map;

/**
 * 支付宝支付：payV2 会阻塞，所以在子线程里调用，结果回到主线程。
 * resultStatus 为 9000 时支付成功，其余都算失败。
 */
public class PayUtil {
    private static final String PAY_SUCCESS = "9000";

    public void payALi(final Activity activity, final String orderInfo, final PayListener listener) {
        // Bound to the main looper rather than the caller's thread, so the listener runs on the
        // main thread whichever thread called payALi.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.get("resultStatus");
                        Helper.log("支付宝支付结果：" + result);
                        // Putting the constant first also covers a missing resultStatus: a null
                        // status goes to payFailed(null).
                        if (PAY_SUCCESS.equals(status)) {
                            listener.paySuccess(result.get("result"), status);
                        } else {
                            listener.payFailed(status);
                        }
                    }
                });
            }
        }).start();
    }
}
