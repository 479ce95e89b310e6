/*
 * Runs the launch splash: it applies the app language, shows the configured logo and title, and
 * after a two-second delay decides where the user goes next. checkStoragePermission starts
 * loadDataTimer, whose onFinish calls initConfigData. That step either opens the first-run
 * guidance page or logs in to the server, then loadADInfo may fetch and show an advertisement with
 * a six-second skip countdown. Every route ends in allowEnterMain, which opens either the login
 * screen or MainActivity, or ends in onActivityResult. The two request codes tie those screen
 * results back into the flow.
 */
package com.norvetra;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.model.LoginModel;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.LanguageUtil;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONObject;

public class LogoActivity extends BaseActivity {

    private Bundle pushBundle;
    private ImageView adView;
    private TextView countTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_logo);
        // Kept so startMainActivity can forward it to MainActivity under the same key.
        pushBundle = getIntent().getBundleExtra("push_bundle");
        LanguageUtil util = new LanguageUtil();
        util.initAppLanguage(this);
        // When this resource flag is true, the logo image and title are never made visible or
        // loaded.
        boolean onlyImage = getResources().getBoolean(R.bool.ONLY_IMAGE);
        if (!onlyImage) {
            initLogoImageView();
        }

        adView = (ImageView) findViewById(R.id.logo_ad_view);
        countTimeView = (TextView) findViewById(R.id.count_time_view);
        // Cancelling adTimer first stops a later tick from calling allowEnterMain a second time.
        countTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adTimer.cancel();
                allowEnterMain("");
            }
        });
        // Lets the layout draw under the status and navigation bars and makes both bars
        // transparent; the bar colour setters need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void main() {
    }

    @Override
    public void checkStoragePermission() {
        super.checkStoragePermission();
        // Starts the two-second wait; the rest of the launch flow begins only when that timer
        // finishes.
        loadDataTimer.start();
    }

    private void initLogoTitle() {
        String logoTitle = AppConfigUtil.getAppName(this);
        Typeface face = Typeface.createFromAsset(getAssets(), "BDZongYi.TTF");
        TextView titleView = (TextView) findViewById(R.id.logo_title_view);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTypeface(face);
        titleView.setText(logoTitle);
    }

    private void initLogoImageView() {
        ImageView logoView = (ImageView) findViewById(R.id.logo_image_view);
        logoView.setVisibility(View.VISIBLE);
        String logoPath = AppConfigUtil.getLogoImage(this);
        initLogoTitle();
        // The launcher icon is shown for an empty path, while the logo loads, and if the load
        // fails.
        DisplayImageOptions.Builder mBuilder = CustomImageLoader.getInstance().getDefaultBuilder();
        mBuilder.showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnLoading(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher);
        CustomImageLoader.getInstance().downLoad(logoPath, logoView, mBuilder, null);
    }

    private void initConfigData() {
        // On first launch, push is stopped and the guidance page is started for a result; a
        // successful result reruns this method, which checks the first-run state again.
        boolean firstLogin = Helper.getAppFirstState(this);
        if (firstLogin) {
            NorvetraPush.getInstance().stopPush(getApplicationContext());
            IntentUtil.start_activity(LogoActivity.this, BaseGuidancePageActivity.class, START_WELCOME);
        } else {
            LoginHelper.loginServer(application, new LoginHelper.LoginListener() {
                @Override
                public void onSuccess(LoginModel model) {
                    loadADInfo();
                }

                @Override
                public void onError(String error) {

                    Helper.log("Logo-AD-onError :"+error);
                    // The error strings "0" and "-1" still continue to the advertisement step; any
                    // other error sends the user to the login screen under START_LOGIN.
                    if ("0".equals(error) || "-1".equals(error)) {
                        loadADInfo();
                    } else {
                        LoginHelper.startLogin(LogoActivity.this, START_LOGIN, false);
                    }
                }
            });
        }
    }

    /**
     * Request codes that onActivityResult matches to pick the next step.
     */
    private static final int START_LOGIN = 100, START_WELCOME = 101;

    private void loadADInfo() {
        boolean advertisementEnable = getResources().getBoolean(R.bool.ADVERTISMENT_ENABLE);
        if (advertisementEnable) {
            requestADHttp();
        } else {
            allowEnterMain("");
        }
    }

    /**
     * Six seconds in steps of one. The shown value is whole seconds left minus two. For example,
     * 3500 ms left gives 3 - 2 = 1 and shows "1s". Under 2000 ms the value turns negative, so the
     * timer is cancelled and the app moves on there; onFinish does nothing.
     */
    private CountDownTimer adTimer = new CountDownTimer(6000, 1000) {
        /**
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            long currentSec = (millisUntilFinished / 1000) - 2;
            if (currentSec < 0) {
                adTimer.cancel();
                allowEnterMain("");
            } else {
                countTimeView.setText(currentSec + "s | 跳过");
            }
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Only onFinish matters; it gives the splash two seconds before config and login work starts.
     */
    private CountDownTimer loadDataTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            initConfigData();
        }
    };

    private void requestADHttp() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        // Query parameters: the Android client type, the app version name and an app string
        // resource.
        params.put("ClientType", String.valueOf(Base.ANDROID));
        params.put("Version", Helper.getVersionName(application));
        params.put("oid", application.getString(R.string.app_old));
        IhimeeClient.get(this, "https://mapi.app.example/api/getAdvertisementInfo.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                Helper.log("onSuccess:"+jsonObject);
                // The Result object is read only after the base validation accepts the response; a
                // missing ImageUrl or TargetUrl becomes an empty string through optString.
                BaseModel model = ParseJSON.baseValidate(jsonObject);
                if (ParseJSON.baseModel(LogoActivity.this, model)) {
                    JSONObject jsonObj = jsonObject.optJSONObject("Result");
                    String imageUrl = jsonObj.optString("ImageUrl");
                    String targetUrl = jsonObj.optString("TargetUrl");
                    loadADView(imageUrl, targetUrl);
                } else {
                    // Failed validation and network failure both still enter the app, so the
                    // splash never waits on the advert.
                    allowEnterMain("");
                    Helper.log("Logo-AD-Success-JSON Error");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.log("Logo-AD-Failure");
                allowEnterMain("");
            }
        });
    }

    private void loadADView(String imageUrl, final String targetUrl) {
        // An empty image URL means there is no advert to show, so the countdown is skipped.
        if (TextUtils.isEmpty(imageUrl)) {
            allowEnterMain("");
        } else {
            countTimeView.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the advert do nothing without a target URL, and the countdown
                    // keeps running.
                    if (!TextUtils.isEmpty(targetUrl)) {
                        adTimer.cancel();
                        allowEnterMain(targetUrl);
                    }
                }
            });
            // Glide loads the image asynchronously, so the countdown starts at once, not when the
            // image appears.
            Glide.with(this).load(imageUrl).into(adView);
            adTimer.start();
        }
    }

    /**
     * The single exit for skip, countdown end, advert click, advert failure and disabled adverts.
     * An empty webUrl means no advert page is opened later.
     */
    private void allowEnterMain(String webUrl) {
        boolean mustLogin = getResources().getBoolean(R.bool.MUST_LOGIN);
        Helper.log("Logo-AD-allowEnterMain mustLogin:"+mustLogin+" isLogin():"+isLogin()+", "+webUrl);
        // When the MUST_LOGIN flag is set and no user is logged in, the login screen opens
        // instead; its result returns through onActivityResult.
        if (!isLogin()&&mustLogin) {
            LoginHelper.startLogin(LogoActivity.this, START_LOGIN, false);
        } else {
            startMainActivity(webUrl);
        }
    }

    private void startMainActivity() {
        startMainActivity("");
    }

    private void startMainActivity(String webUrl) {
        // Skips the launch if the activity is already closing, but finish is still called either
        // way.
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putBundle("push_bundle", pushBundle);
            // ad_web_url is added only for a non-empty URL, so MainActivity can check whether the
            // key is present.
            if (!TextUtils.isEmpty(webUrl)) {
                bundle.putString("ad_web_url", webUrl);
            }
            IntentUtil.start_activity(this, MainActivity.class, bundle);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // 退出后不再进入登录流程或打开新界面
        loadDataTimer.cancel();
        adTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for either request, or any other request code, closes
        // the splash without entering the app.
        if (requestCode == START_LOGIN && resultCode == RESULT_OK) {
            startMainActivity();
        } else if (requestCode == START_WELCOME && resultCode == RESULT_OK) {
            initConfigData();
        } else {
            finish();
        }
    }
}
