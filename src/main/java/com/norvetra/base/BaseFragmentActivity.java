/*
 * Base for fragment-hosting activities, with the same startup as BaseActivity: cast to
 * MyApplication, restore its state, tint the status bar. It then starts the storage-permission
 * check through BaseFragmentActivityPermissionsDispatcher unless PERMISSION_SDCARD_PARENT is
 * cleared beforehand. A refusal ends the activity, a rationale dialog can re-request, and a
 * permanent refusal offers the settings screen. Unlike BaseActivity it has no main() hook or
 * progress dialog, doesn't call addActivity/removeActivity, and calls startLoadAnimation on every
 * focus gain.
 */
package com.norvetra.base;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norvetra.BaseMainActivity;
import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.http.IhimeeClient;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.loaction.LocationStatistics;
import com.ihimee.chs.R;
import com.umeng.analytics.MobclickAgent;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 父Activity
 */
@RuntimePermissions
public abstract class BaseFragmentActivity extends FragmentActivity {
    protected MyApplication application;
    /**
     * Read inside onCreate, so a subclass must set it to false before super.onCreate runs, for
     * example in its constructor.
     */
    public boolean PERMISSION_SDCARD_PARENT = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onCreate()");
        // The cast assumes MyApplication is the manifest's application class; any other class
        // throws ClassCastException.
        application = (MyApplication) getApplication();
        //restore the state saved by onSaveInstanceState
        application.onRestoreInstanceState(savedInstanceState);
        setDarkStatusICONColor();//更改状态栏颜色

        // Refusal paths below finish the activity, so hosted fragments may never reach onStart.
        if (PERMISSION_SDCARD_PARENT)
            requestSDCardPermission();//检查文件读写权限
    }

    public void requestSDCardPermission() {
        // If both permissions are held it goes straight to checkStoragePermission; otherwise the
        // rationale dialog or the system prompt follows.
        BaseFragmentActivityPermissionsDispatcher.checkStoragePermissionWithCheck(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onNewIntent()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onRestoreInstanceState()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onSaveInstanceState()");
        application.onSaveInstanceState(outState);
        // Here MyApplication writes before the framework saves its own state; BaseActivity does it
        // the other way round, and both write into the same Bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onResume()");
        // No onPageStart/onPageEnd here; page names come from BaseFragment, once for each hosted
        // fragment.
        MobclickAgent.onResume(this);
        INorvetraAgent.getHomeTabMessageResume(application);
        LocationStatistics.statistics( application);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onPause()");
        MobclickAgent.onPause(this);
        INorvetraAgent.getHomeTabMessagePause(application);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onDestroy()");
        // Hands this activity to IhimeeClient.cancel, as BaseActivity does on destruction.
        IhimeeClient.cancel(this);

        // Only the main activity reports its destruction to INorvetraAgent.
        if (this instanceof BaseMainActivity) {
            INorvetraAgent.onDestroy(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.logLifecycle(this.getClass().getSimpleName() + "onActivityResult");
    }

    protected boolean isLogin() {
        return application.isLogin();
    }

    /**
     * return the logged-in person
     */
    protected final MyPerson getPerson() {
        return application.getPerson();
    }

    /**
     * return the key of logged in user
     */
    protected final String getKey() {
        return application.getKey();
    }

    protected void startLoadAnimation() {
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->startLoadAnimation()");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, not once per instance as in BaseActivity; for example it runs
        // again after a dialog over the activity closes, so overrides must handle repeated calls.
        if (hasFocus) {
            startLoadAnimation();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The body is empty: once access is granted, the activity simply continues.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void checkStoragePermission() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher routes the result by request code to one of the annotated handlers below.
        BaseFragmentActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void checkStoragePermissionTips(final PermissionRequest request) {
        // Sure re-requests through request.proceed(). The other button calls request.cancel(),
        // which leads to the denied callback, and then finishes.
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_sdcard), new DialogUtil.AlertDialogListener() {

            @Override
            public void onSureClick() {
                request.proceed();
            }

            @Override
            public void onClearClick() {
                request.cancel();
                finish();
            }
        });
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void checkStoragePermissionDenied() {
        // A plain refusal closes the screen.
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void checkStoragePermissionNeverDenied() {
        // Since the system won't prompt again, the only way forward is the settings screen; either
        // button finishes this activity.
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_sdcard), new DialogUtil.AlertDialogListener() {

            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(BaseFragmentActivity.this);
                finish();
            }

            @Override
            public void onClearClick() {
                finish();
            }
        });
    }

    //设置状态栏字体颜色
    public void setDarkStatusICONColor() {
        //是否将白色作为主要颜色
        boolean bDark = false;
        // bDark is true only when primary and white resolve to the same color int, meaning a white
        // bar that needs dark icons.
        if (ContextCompat.getColor(this, R.color.primary) == ContextCompat.getColor(this, R.color.white)) {
            bDark = true;
        }
        // Below API 23 (M) nothing is changed; the translucent flag is cleared and bar drawing
        // turned on so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            //设置窗口属性
            window.clearFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置statusbar颜色
            window.setStatusBarColor(ContextCompat.getColor(this, (R.color.primary)));

            //设置系统UI
            View decorView = window.getDecorView();
            if (decorView != null) {
                // Only the light-status-bar bit is toggled; the other system UI flags on the decor
                // view are kept.
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }
}
