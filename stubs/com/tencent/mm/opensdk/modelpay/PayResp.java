package com.tencent.mm.opensdk.modelpay;

/**
 * Stand-in for the WeChat open SDK (not served by any registry): the answer to a PayReq.
 */
public class PayResp {
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
