/*
 * Asks the server whether a newer app version exists and reports the outcome to a listener;
 * showUpdateDialog then lets the user start the download through UpdateService. Each callback
 * calls one listener method: a server code other than 1 or a network failure goes to onFailed, a
 * non-empty Result.Url goes to onUpdateYes, and anything else goes to onUpdateNo.
 */
package com.norvetra.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.service.UpdateService;
import com.norvetra.util.DialogUtil;
import com.ihimee.chs.R;

import org.json.JSONObject;

/**
 * 版本更新：向服务器查询新版本，有新版时询问用户并交给 UpdateService 下载安装
 */
public class INorvetraUpdateAgent {

    /**
     * 服务器按上传的版本号判断：Result.Url 为新版 apk 地址，为空表示已是最新版
     */
    public static void updateVersion(Context context, String key, String clientType, String versionName,
                                     final NorvetraUpdateListener listener) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", key);
        params.put("ClientType", clientType);
        params.put("Version", versionName);
        IhimeeClient.get(context, BaseURL.UPDATE_URL, params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                // The code is checked before Result, so an error reply that still carries a Url
                // reports failure.
                BaseModel model = ParseJSON.baseValidate(jsonObject);
                JSONObject result = jsonObject.optJSONObject("Result");
                if (model.getCode() != 1) {
                    listener.onFailed(model.getErrorInfo());
                } else if (result != null && !TextUtils.isEmpty(result.optString("Url"))) {
                    listener.onUpdateYes(result.optString("Url"));
                } else {
                    listener.onUpdateNo();
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                listener.onFailed(errorResponse);
            }
        });
    }

    public static void showUpdateDialog(final Activity activity, final String apkUrl) {
        // Skips the dialog when the activity is finishing, since the reply may arrive after the
        // user has left the screen.
        if (activity.isFinishing()) {
            return;
        }
        DialogUtil.getDialog(activity, activity.getString(R.string.update_new_version),
                activity.getString(R.string.update_now), activity.getString(R.string.update_later),
                new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onSureClick() {
                        UpdateService.downloadApk(activity, apkUrl);
                    }

                    // Choosing later takes no action here.
                    @Override
                    public void onClearClick() {
                    }
                }).show();
    }

    /**
     * Implemented by the caller of updateVersion; onUpdateYes receives the apk address to hand to
     * showUpdateDialog.
     */
    public interface NorvetraUpdateListener {
        void onUpdateYes(String url);

        void onUpdateNo();

        void onFailed(String errorMsg);
    }
}
