package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay app-pay SDK (not served by any registry). Nothing is paid: payV2 answers
 * resultStatus "6001" (the user left the cashier) for a well-formed order string, "4000" (failed)
 * for one without app_id, method, biz_content or sign. Only a test may make it answer paid, with
 * PayTask.setPaidForTest(true): then a well-formed order gets "9000" and a result JSON
 * {"alipay_trade_app_pay_response":{"code":"10000","msg":"Success","app_id":..,"out_trade_no":..,
 * "total_amount":..}} taken from the order (no signature: no key exists here).
 * The answer is a map with "resultStatus" and "result" ("" unless paid). Like the SDK's, payV2
 * may block, so it belongs off the main thread.
 */
public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
        // The SDK shows its cashier over this activity; the stand-in has no cashier to show.
    }

    /** For tests only: whether payV2 answers paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<String, String>();
        Uri order = Uri.parse("?" + (orderInfo == null ? "" : orderInfo));
        String bizContent = order.getQueryParameter("biz_content");
        if (order.getQueryParameter("app_id") == null || order.getQueryParameter("method") == null
                || bizContent == null || order.getQueryParameter("sign") == null) {
            answer.put("resultStatus", "4000");
            answer.put("result", "");
            return answer;
        }
        if (!paidForTest) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            return answer;
        }
        try {
            JSONObject biz = new JSONObject(bizContent);
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("app_id", order.getQueryParameter("app_id"));
            response.put("out_trade_no", biz.optString("out_trade_no"));
            response.put("total_amount", biz.optString("total_amount"));
            answer.put("resultStatus", "9000");
            answer.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException e) {
            answer.put("resultStatus", "4000");
            answer.put("result", "");
        }
        return answer;
    }
}
