package com.norvetra.util.pay;

/**
 * 支付结果回调（主线程）
 */
public interface PayListener {

    /**
     * @param info 支付宝返回的支付结果（result）
     * @param code 结果码 resultStatus（9000）
     */
    void paySuccess(String info, String code);

    /**
     * @param code 结果码 resultStatus（6001 用户取消，4000 失败 ...）
     */
    void payFailed(String code);
}
