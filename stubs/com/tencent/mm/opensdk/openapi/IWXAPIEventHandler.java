package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK (not served by any registry): gets WeChat's answer, on the
 * main thread.
 */
public interface IWXAPIEventHandler {
    void onResp(PayResp resp);
}
