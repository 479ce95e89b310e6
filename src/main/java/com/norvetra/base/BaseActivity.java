/*
 * Base for plain activities. On creation it ties the activity to MyApplication and tints the
 * status bar. Unless PERMISSION_SDCARD_PARENT is cleared first, it then starts the
 * storage-permission check through BaseActivityPermissionsDispatcher, which calls back into the
 * annotated methods at the bottom. Subclasses put their setup in main(), which runs on the first
 * onStart, and may override startLoadAnimation, which runs on the first window focus. One
 * CustomProgressDialog field is shared by the show and remove helpers and is dismissed in
 * onDestroy. Each lifecycle step is logged, and onResume/onPause report the page by class name to
 * MobclickAgent and also notify INorvetraAgent.
 */
package com.norvetra.base;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.http.IhimeeClient;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.loaction.LocationStatistics;
import com.norvetra.util.view.CustomProgressDialog;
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
public abstract class BaseActivity extends Activity {

    protected MyApplication application;
    /**
     * Used only as a once-flag: it stays null until the window first gains focus, and only then is
     * startLoadAnimation called; nothing in this class posts work to it.
     */
    private Handler pHandler;
    private boolean init = true;  //of this instance of this Activity, true means this Activity is just created.
    /**
     * Read once, inside onCreate. A subclass that must skip the storage check has to set it to
     * false before super.onCreate runs, for example in its constructor.
     */
    public boolean PERMISSION_SDCARD_PARENT = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onCreate()");
        // The cast assumes the manifest declares MyApplication as the application class; any other
        // class makes it throw ClassCastException.
        application = (MyApplication) getApplication();
        //restore the state saved by onSaveInstanceState
        application.onRestoreInstanceState(savedInstanceState);
        // Paired with application.removeActivity in onDestroy, so each instance is handed in and
        // out exactly once.
        application.addActivity(this);
        setDarkStatusICONColor();//更改状态栏颜色
        // If the permission is refused, the callbacks below finish this activity, so subclasses
        // can be closed right after creation.
        if (PERMISSION_SDCARD_PARENT)
            requestSDCardPermission();//检查文件读写权限
    }


    public void requestSDCardPermission() {
        // If both permissions are already held, this goes straight to checkStoragePermission.
        // Otherwise it shows either the rationale dialog or the system prompt, and the answer
        // comes back through onRequestPermissionsResult.
        BaseActivityPermissionsDispatcher.checkStoragePermissionWithCheck(this);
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
        super.onSaveInstanceState(outState);
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onSaveInstanceState()");
        // Writes into the same Bundle that a later onCreate passes to
        // application.onRestoreInstanceState.
        application.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // init starts true and is cleared here, so main() runs on the first onStart only. Restarts
        // after onStop skip it, while a recreated instance starts with init true again.
        if (init) {
            main();
            init = false;
        }
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onStart()");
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

    /**
     * 具体操作放在该方法，在首次onStart时运行
     */
    protected abstract void main();

    /**
     * Hook with an empty body, called once per instance when the window first gains focus.
     */
    protected void startLoadAnimation() {
    }

    /**
     * The show methods build a dialog only when this is null, so repeated calls don't stack
     * dialogs; removeCustomDialog and the cancel listener set it back to null.
     */
    private CustomProgressDialog mProgressDialog;

    /**
     * 显示默认Dialog
     */
    protected synchronized final void showCustomDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = getDefaultDialog();
            mProgressDialog.show();
        }
    }

    /**
     * 显示默认Dialog
     */
    protected synchronized final void showCustomDialog(String titleStr) {
        if (mProgressDialog == null) {
            mProgressDialog = getDefaultDialog();
            mProgressDialog.show();
        }
        // The title is set on every call, so calling again while the dialog is up just changes its
        // text.
        mProgressDialog.setTitle(titleStr);
    }

    protected final boolean isCustomDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    protected final void removeCustomDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Builds the dialog but doesn't show it. Touches outside are ignored, and the back key goes
     * through onDialogBackPressed first.
     */
    private CustomProgressDialog getDefaultDialog() {
        final CustomProgressDialog mProgressDialog = new CustomProgressDialog(this, R.style.myDialog);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 skips auto-repeat events from a held key. Returning true
                // consumes the key and keeps the dialog open. Returning false leaves back to the
                // dialog, which cancels it and reaches the cancel listener below.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return onDialogBackPressed();
                }
                return false;
            }
        });
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Clears the field so the next showCustomDialog builds a fresh dialog instead of
                // reusing the cancelled one.
                removeCustomDialog();
            }
        });
        return mProgressDialog;
    }

    /**
     * The default false lets back cancel the dialog; override it to return true to keep the dialog
     * open during work that must finish.
     */
    protected boolean onDialogBackPressed() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onResume()");
        // The page is named after the runtime subclass, so each screen is reported separately;
        // onPageEnd in onPause uses the same name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        INorvetraAgent.getHomeTabMessageResume(application);
        LocationStatistics.statistics(application);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onPause()");
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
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
        application.removeActivity(this);
        // Dismisses a dialog still on screen so it isn't left attached to the window being
        // destroyed.
        removeCustomDialog();
        IhimeeClient.cancel(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.logLifecycle(this.getClass().getSimpleName() + "onActivityResult:" + requestCode + " " + resultCode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the first focus gain while pHandler is null calls startLoadAnimation; losing focus
        // before that does nothing.
        if (pHandler == null) {
            if (hasFocus) {
                pHandler = new Handler();
                // 每实例 只执行一次
                startLoadAnimation();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The body is empty: once access is granted, the activity just carries on.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void checkStoragePermission() {
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void checkStoragePermissionDenied() {
        // A plain refusal closes the screen.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher routes the result by request code to the granted, denied or
        // never-ask-again handler.
        BaseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void checkStorageTips(final PermissionRequest request) {
        // Shown when the user refused before. Sure re-requests through request.proceed(). The
        // other button calls request.cancel(), which reaches checkStoragePermissionDenied, and
        // then finishes.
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

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void checkStoragePermissionNeverDenied() {
        // After a permanent refusal the system won't prompt again, so this offers the settings
        // screen; either button finishes the activity.
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_sdcard), new DialogUtil.AlertDialogListener() {

            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(BaseActivity.this);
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
        // bDark is true only when primary and white resolve to the same color int. A white bar
        // then needs dark icons, so the light-status-bar flag is set below.
        if (ContextCompat.getColor(this, R.color.primary) == ContextCompat.getColor(this, R.color.white)) {
            bDark = true;
        }
        // Below API 23 (M) the window is left untouched, since the light-status-bar flag needs M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            //设置窗口属性
            window.clearFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            // Translucent status is cleared and system-bar background drawing is turned on;
            // without both, setStatusBarColor shows no effect.
            window.addFlags(WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置statusbar颜色
            window.setStatusBarColor(ContextCompat.getColor(this, (R.color.primary)));

            //设置系统UI
            View decorView = window.getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                // Only the light-status-bar bit is toggled; the other visibility flags already on
                // the decor view are kept.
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
