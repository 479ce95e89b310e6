package com.norvetra.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.LoginCache;
import com.norvetra.util.Helper;
import com.norvetra.util.MD5;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import org.json.JSONObject;

/**
 * 我的帐户：显示当前登录帐号，修改密码
 */
public class MyAccountActivity extends BaseActivity {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_my_account);
        TopBar mTopBar = (TopBar) findViewById(R.id.my_account_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edit);
        newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);
        findViewById(R.id.change_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    protected void main() {
        UISingleView accountView = (UISingleView) findViewById(R.id.my_account_name_view);
        accountView.haveChild(false);
        accountView.setRightSubTitle(getPerson().getUserName());
    }

    private void changePassword() {
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            Helper.toast(this, R.string.password_is_null);
        } else if (newPassword.length() < 6) {
            Helper.toast(this, R.string.password_too_short);
        } else if (!newPassword.equals(confirmPassword)) {
            Helper.toast(this, R.string.password_not_same);
        } else {
            requestChangePassword(oldPassword, newPassword);
        }
    }

    /**
     * 原密码和登录一样以 MD5(用户名+密码) 校验，新密码由服务器保存
     */
    private void requestChangePassword(String oldPassword, final String newPassword) {
        String userName = getPerson().getUserName();
        showCustomDialog(getString(R.string.submitting));
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("OldHash", MD5.encrypt(userName + oldPassword));
        params.put("NewPassword", newPassword);
        IhimeeClient.post(this, BaseURL.CHANGE_PASSWORD, params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                BaseModel model = ParseJSON.baseValidate(jsonObject);
                if (ParseJSON.baseModel(MyAccountActivity.this, model)) {
                    savePassword(newPassword);
                    Helper.toast(MyAccountActivity.this, R.string.update_success);
                    finish();
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.toast(MyAccountActivity.this, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
            }
        });
    }

    /** 保存新密码，下次自动登录使用 */
    private void savePassword(String newPassword) {
        LoginCache cache = new LoginCache(this);
        UserInfo userInfo = cache.getLastLoginUser();
        userInfo.setPassword(newPassword);
        cache.saveUser(userInfo);
        cache.close();
    }

    @Override
    protected void onDestroy() {
        IhimeeClient.cancel(this);
        super.onDestroy();
    }
}
