/*
 * Carries a login result on top of BaseModel: a person record, a key string, and app branding
 * values (title, logo URL, invite text and invite URL). It is a plain holder with one getter and
 * one setter per field and no checks. Every field stays null until its setter is called.
 */
package com.norvetra.login.model;

import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.MyPerson;

/**
 * 登录结果：用户信息、Key 和 APP 方案信息（名称、LOGO、邀请文字）
 */
public class LoginModel extends BaseModel {
    private MyPerson person;
    private String key;
    private String appTitle;
    private String logoUrl;
    private String inviteDesc;
    private String inviteUrl;

    public MyPerson getPerson() {
        return person;
    }

    public void setPerson(MyPerson person) {
        this.person = person;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getInviteDesc() {
        return inviteDesc;
    }

    public void setInviteDesc(String inviteDesc) {
        this.inviteDesc = inviteDesc;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }
}
