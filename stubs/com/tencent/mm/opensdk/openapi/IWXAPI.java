package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK (not served by any registry). With the real SDK, WeChat pays
 * and returns to the app's WXPayEntryActivity, which hands the PayResp to its handler; there is no
 * WeChat here, so sendReq takes the handler and answers it itself, on the main thread.
 * Nothing is paid: the answer is errCode -2 (the user left WeChat's pay page). Only a test may
 * make it answer paid (errCode 0), with IWXAPI.setPaidForTest(true). A request missing a field is
 * not sent (sendReq returns false, no answer).
 */
public class IWXAPI {
    private static volatile boolean paidForTest;

    public IWXAPI(Context context) {
        // WeChat would be opened from this context; the stand-in has no WeChat to open.
    }

    /** For tests only: whether pay requests are answered paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public boolean sendReq(final PayReq req, final IWXAPIEventHandler handler) {
        if (!req.checkArgs()) {
            return false;
        }
        final PayResp resp = new PayResp();
        resp.errCode = paidForTest ? PayResp.ERR_OK : PayResp.ERR_USER_CANCEL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResp(resp);
            }
        });
        return true;
    }
}
