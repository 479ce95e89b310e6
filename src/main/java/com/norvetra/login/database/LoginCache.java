/*
 * Wraps a local account table. The constructor opens a writable database through the helper, and
 * every query and write goes through the one UserTable bound to that database. close() releases
 * the helper, so the object should not be used afterwards.
 */
package com.norvetra.login.database;

import android.content.Context;

import com.norvetra.base.model.UserInfo;

import java.util.ArrayList;

/**
 * 本地登录帐号缓存（norvetra_user.db 的 login_user 表），用完需 close()
 */
public class LoginCache {

    private static final String DB_NAME = "norvetra_user";

    private UserDatabaseHelper mHelper;
    private UserTable mUserTable;

    public LoginCache(Context context) {
        mHelper = new UserDatabaseHelper(context, DB_NAME);
        mUserTable = new UserTable(mHelper.getWritableDatabase());
    }

    /**
     * 最后登录的帐号，没有时返回 null
     */
    public UserInfo getLastLoginUser() {
        return mUserTable.queryLastLoginUser();
    }

    /**
     * 按登录名查找帐号，没有时返回 null
     */
    public UserInfo getLoginUser(String userName) {
        return mUserTable.query(userName);
    }

    /**
     * 所有保存过的帐号
     */
    public ArrayList<UserInfo> getAll() {
        return mUserTable.queryAll();
    }

    /**
     * 保存帐号：已有同名帐号则更新，否则新增。标记为最后登录时，先清除其他帐号的登录状态
     */
    public void saveUser(UserInfo userInfo) {
        // The reset runs before the write so it cannot clear the flag this account is about to
        // store.
        if (userInfo.isLastLogin()) {
            mUserTable.resetLoginState();
        }
        // Accounts are matched by user name, so saving a name that already exists goes to update
        // rather than insert.
        if (mUserTable.isExist(userInfo.getUserName())) {
            mUserTable.update(userInfo);
        } else {
            mUserTable.insert(userInfo);
        }
    }

    /**
     * 删除帐号
     */
    public void deleteUser(UserInfo userInfo) {
        mUserTable.delete(userInfo);
    }

    public void close() {
        mHelper.close();
    }
}
