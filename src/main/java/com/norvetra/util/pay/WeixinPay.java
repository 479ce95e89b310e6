/*
 * Turns server-issued WeChat payment fields into a PayReq and sends it through the IWXAPI created
 * for this instance. The outcome is reported through sendPayFinish in the same way whether it
 * comes back in the response callback or the request could not be sent. A screen waiting for the
 * result therefore needs only a receiver for PAY_FINISH, and it must be registered before pay is
 * called.
 */
package com.norvetra.util.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norvetra.util.Helper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付：结果以全局广播 PAY_FINISH 发出，PAY_CODE 为微信的 errCode（"0" 成功，"-1" 失败，"-2" 用户取消）。
 */
public class WeixinPay {
    public static final String PAY_FINISH = "norvetra.action.WEIXIN_PAY_FINISH";
    public static final String PAY_CODE = "pay_code";

    private final IWXAPI api;

    public WeixinPay(Activity activity) {
        api = new IWXAPI(activity);
    }

    public void pay(final Activity activity, String partnerid, String prepayid, String packageStr, String noncestr,
                    String timestamp, String sign) {
        PayReq req = new PayReq();
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packageStr;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        // The callback uses the activity passed to pay, not the one given to the constructor, as
        // the broadcast context.
        boolean sent = api.sendReq(req, new IWXAPIEventHandler() {
            @Override
            public void onResp(PayResp resp) {
                sendPayFinish(activity, resp.errCode);
            }
        });
        if (!sent) {
            // 参数不全，没能发起支付
            Helper.log("微信支付参数有误：" + prepayid);
            sendPayFinish(activity, PayResp.ERR_COMM);
        }
    }

    private static void sendPayFinish(Context context, int code) {
        Intent intent = new Intent(PAY_FINISH);
        // The int code is sent as text, for example 0 becomes "0", so receivers must compare
        // strings.
        intent.putExtra(PAY_CODE, String.valueOf(code));
        context.sendBroadcast(intent);
    }
}
