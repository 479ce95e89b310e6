/*
 * Shared status part of a server reply; callers such as the update check compare code with 1 to
 * decide success.
 */
package com.norvetra.base.model;

/**
 * 接口返回的公共部分：ResultCode（1 成功，0 失败）和 ErrorInfo
 */
public class BaseModel {
    private int code;
    private String errorInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
