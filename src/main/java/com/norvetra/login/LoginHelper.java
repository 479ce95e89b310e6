/*
 * Static helpers that drive login against the server. loginServer re-logs in with the last saved
 * account, and requestLoginServer sends a name plus a hash built from the credentials. On a
 * validated response, saveUserInfo stores the account in LoginCache, sets the person and key on
 * the application, saves app configuration and registers push; only then does the listener hear
 * success. startLogin opens LoginActivity with the add-account flag. exitLogin clears the session
 * key and the last user's stored password.
 */
package com.norvetra.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetra.MyApplication;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.MyPerson;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.LoginParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.MD5;
import com.norvetra.util.loaction.LocationStatistics;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class LoginHelper {
    /**
     * Logs in again silently from the most recent saved account, without any user input.
     */
    public static void loginServer(MyApplication application, LoginListener listener) {
        LoginCache loginCache = new LoginCache(application);
        UserInfo person = loginCache.getLastLoginUser();
        if (person != null) {
            Helper.log(" login server person: " + person.getNickName() + ", " + person.getUserName());
        }
        loginCache.close();
        // With no saved account or a blank stored password, for example after exitLogin, the
        // listener gets "-1" and no request is sent.
        if (person == null || TextUtils.isEmpty(person.getPassword())) {
            Helper.log(" login server onError: Can't find Account");
            listener.onError("-1");
        } else {
            requestLoginServer(application, person.getUserName(), person.getPassword(), listener);
        }
    }

    public static void requestLoginServer(final MyApplication application, final String userName, final String password, final LoginListener listener) {
        LocationStatistics.reset(application);
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("UserName", userName);
        // 用户名和密码生成MD5签名
        String hash = MD5.encrypt(userName + password);
        params.put("Hash", hash);
        params.put("ClientType", String.valueOf(Base.ANDROID));
        params.put("Version", Helper.getVersionName(application));
        params.put("Core", application.getString(R.string.platform_versions_str));
        params.put("oid", application.getString(R.string.app_old));

        IhimeeClient.get(application, "https://api.service.example/api/login_7_0.ashx", params, new RequestInterface() {
            long time = System.currentTimeMillis();
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                // The response is parsed and ParseJSON.baseModel decides success. Account data is
                // saved before listener.onSuccess, so callers see it already stored.
                LoginModel model = LoginParse.loginValidate(jsonObject);
                if (ParseJSON.baseModel(application, model)) {
                    saveUserInfo(application, userName, password, model);
                    listener.onSuccess(model);
                } else {
                    // On a rejected login, the server's error text is forwarded to the listener.
                    listener.onError(model.getErrorInfo());
                }
                // UMengHelper.login runs on both the success and the failure path.
                UMengHelper.login(application);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                time = (System.currentTimeMillis() - time) / 1000;

            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                // A transport failure reports "0" to the listener and shows the raw error response
                // as a toast.
                listener.onError("0");
                Helper.toast(application, errorResponse);
                UMengHelper.login(application);
            }
        });
    }

    private static void saveUserInfo(MyApplication application, String userName, String password, LoginModel model) {
        // 保存用户名和密码
        LoginCache cache = new LoginCache(application);
        MyPerson myPerson = model.getPerson();
        // An existing record for this user name is reused, so fields not set below keep their
        // saved values. Otherwise a new record is created.
        UserInfo mUserInfo = cache.getLoginUser(userName);
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        mUserInfo.setUserName(userName);
        mUserInfo.setPassword(password);
        mUserInfo.setNickName(myPerson.getNickName());
        mUserInfo.setAvatar(myPerson.getAvatar());
        // Marks this record as the last login, which getLastLoginUser reads later.
        mUserInfo.setLastLogin(true);
        mUserInfo.setUserId(myPerson.getId());
        mUserInfo.setClassList(myPerson.getClassStr());
        mUserInfo.setBrithday(myPerson.getBirthday());
        // The session key is stored in the cache and also set on the application further down.
        mUserInfo.setKey(model.getKey());
        mUserInfo.setPersonType(myPerson.getPersonType());
        mUserInfo.setShowPicture(myPerson.isShowPicture());
        mUserInfo.setRecordMaxTime(myPerson.getRecordMaxTime());

        cache.saveUser(mUserInfo);
        cache.close();
        // 保存用户信息
        application.setPerson(myPerson);
        application.setKey(model.getKey());
        // 保存APP方案名称、LOGO 和邀请文字
        AppConfigUtil.saveAppName(application, model.getAppTitle());
        AppConfigUtil.saveLogoImage(application, model.getLogoUrl());
        AppConfigUtil.saveInviteDesc(application, model.getInviteDesc());
        AppConfigUtil.saveInviteUrl(application, model.getInviteUrl());
        // 进行Push消息注册服务
        NorvetraPush.getInstance().registerPush(application.getBaseContext(), mUserInfo.getUserId(), mUserInfo.getClassId());
    }

    /**
     * Passes addAccount under NEW_LOGIN, which BaseLoginActivity.main reads. requestCode routes
     * the RESULT_OK or RESULT_CANCELED back to the caller.
     */
    public static void startLogin(Activity activity, int requestCode, boolean addAccount) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BaseLoginActivity.NEW_LOGIN, addAccount);
        IntentUtil.start_activity(activity, LoginActivity.class, requestCode, bundle);
    }
    
    /**
     * Clears the in-memory person and key. The last user's record keeps its name in the cache but
     * loses its key and password, so a later loginServer reports "-1".
     */
    public static void exitLogin(MyApplication application) {
        application.setPerson(null);
        application.setKey("");
        LoginCache cache = new LoginCache(application);
        UserInfo mUserInfo = cache.getLastLoginUser();
        mUserInfo.setKey("");
        mUserInfo.setPassword("");
        cache.saveUser(mUserInfo);
        cache.close();
    }

    /**
     * onError receives "-1" when no account is saved, "0" on a transport failure, or the server's
     * error text.
     */
    public interface LoginListener {
        void onSuccess(LoginModel model);

        void onError(String errorStr);
    }
}
