package com.tencent.mm.opensdk.modelpay;

import android.text.TextUtils;

/**
 * Stand-in for the WeChat open SDK (not served by any registry): a pay request with the fields
 * the server's prepay order gives.
 */
public class PayReq {
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    /** Every field must be given. */
    public boolean checkArgs() {
        return !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(prepayId) && !TextUtils.isEmpty(packageValue)
                && !TextUtils.isEmpty(nonceStr) && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(sign);
    }
}
