/*
 * Base for support-library fragments. It reuses one inflated view across view recreations and runs
 * the subclass's main() on the first onStart. It also calls startLoadAnim 500 ms after
 * onActivityCreated unless the view is destroyed first. Saved state goes to and from
 * MyApplication, pages are reported to MobclickAgent by class name, and logged-in person fields
 * come back with fixed fallbacks when no person is set. The progress-dialog helpers share one
 * CustomProgressDialog field.
 */
package com.norvetra.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.util.Helper;
import com.norvetra.util.view.CustomProgressDialog;
import com.ihimee.chs.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 父Fragment
 */
public abstract class BaseFragment extends Fragment {
    protected MyApplication application;

    /**
     * initView sets this and it is kept for the fragment's life; onCreateView returns it, so if
     * initView doesn't assign it the fragment has no view.
     */
    protected View mView;
    private boolean init = true;//of this instance of this Fragment
    /**
     * Created with the fragment on the constructing thread's looper; it is used only to delay
     * mShowLoadRunnable.
     */
    private Handler mHandler = new Handler();

    private Runnable mShowLoadRunnable = new Runnable() {

        @Override
        public void run() {
            startLoadAnim();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onCreate()");
        // restore the state saved by onSaveInstanceState
        application = (MyApplication) getActivity().getApplication();
        // getActivity() is non-null here because onAttach has already run; savedInstanceState is
        // null on a first creation.
        application.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onCreateView()");
        // On the first call initView builds mView. Later calls, such as returning from the back
        // stack, reuse it. A View can have only one parent, so it is detached from its old
        // container first, because adding it while still attached throws IllegalStateException.
        if (mView == null) {
            initView(inflater, container, savedInstanceState);
        } else {
            ViewGroup mGroup = (ViewGroup) mView.getParent();
            if (mGroup != null) {
                mGroup.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onActivityCreated()");
        // Each view creation posts startLoadAnim again. If the view is destroyed within the 500
        // ms, onDestroyView removes the post and it never runs.
        mHandler.postDelayed(mShowLoadRunnable, 500);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onCreateAnimation()");
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * 初始化view
     */
    protected abstract void initView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState);


    /**
     * 具体设置放在该方法执行
     */
    protected abstract void main();

    @Override
    public void onStart() {
        super.onStart();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onStart()");
        // init is per instance, so a fragment whose view is rebuilt keeps its state and doesn't
        // run main() again.
        if (init) {
            main();
            init = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onResume()");
        MobclickAgent.onPageStart(this.getClass().getSimpleName());

    }

    @Override
    public void onPause() {
        super.onPause();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onPause()");
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // MyApplication writes first, then the framework adds the fragment's own state to the same
        // Bundle.
        application.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onDestroyView()");
        // Cancels a startLoadAnim post that hasn't run yet, so it never fires against a destroyed
        // view.
        mHandler.removeCallbacks(mShowLoadRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Helper.logLifecycle(this.getClass().getSimpleName() + "-->onDetach()");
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

    protected final String getPersonID() {
        // When no person is set this returns the literal "_Null" rather than null; getUserName
        // uses "NULL" in the same case.
        return getPerson() == null ? "_Null" : getPerson().getId();
    }

    public final String getUserName() {
        return getPerson() == null ? "NULL" : getPerson().getUserName();
    }

    /**
     * return the key of logged in user
     */
    protected final String getKey() {
        return application.getKey();
    }

    private CustomProgressDialog mProgressDialog;

    /**
     * 显示默认Dialog
     */
    protected synchronized final void showCustomDialog() {
        // Without an attached activity there is no context to build the dialog, so the call is
        // dropped.
        if (getActivity() == null)
            return;
        if (mProgressDialog == null) {
            mProgressDialog = getDefaultDialog();
            mProgressDialog.show();
        }
    }

    /**
     * 显示默认Dialog
     */
    protected synchronized final void showCustomDialog(String titleStr) {
        if (getActivity() == null)
            return;
        // The title is applied only when a new dialog is built; calling again while one is up
        // leaves its title unchanged.
        if (mProgressDialog == null) {
            mProgressDialog = getDefaultDialog();
            mProgressDialog.setTitle(titleStr);
            mProgressDialog.show();
        }
    }

    protected final boolean isCustomDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    protected final void removeCustomDialog() {
        // Acts only while the dialog is showing; otherwise the field is left as it is.
        if (isCustomDialogShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private CustomProgressDialog getDefaultDialog() {
        // Uses the host activity as context, which the caller checked just before. Touches outside
        // don't cancel it, but back still does, and that reaches the listener below.
        final CustomProgressDialog mProgressDialog = new CustomProgressDialog(getActivity(), R.style.myDialog);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel clears the field so the next showCustomDialog builds a new dialog. The
                // dialog is already dismissed here, so removeCustomDialog would leave the field set.
                BaseFragment.this.mProgressDialog = null;
            }
        });
        return mProgressDialog;
    }

    /**
     * Empty hook run from mHandler about 500 ms after onActivityCreated.
     */
    protected void startLoadAnim() {
    }
}
