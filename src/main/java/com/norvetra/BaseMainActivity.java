/*
 * Hosts four tab fragments in a TabHost that is switched from a custom bottom navigation bar, and
 * reacts to push notices. onCreate builds the tabs from four overridable fragment-class getters
 * and restores the saved tab tag. It also starts the music service and fires a version check, a
 * new-message request and an optional ad page. Bar clicks are first checked through
 * onClickBottomNavItemState, whose default answer is isLogin(), and onClickBottomNavItem then
 * switches tab and background. Push data arrives either as a "push_bundle" extra consumed in
 * onResume or through the receiver registered in onCreate and removed in onDestroy; both paths can
 * open the notice dialog or set per-tab message dots.
 */
package com.norvetra;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.norvetra.activity.home.HomeFragment2;
import com.norvetra.activity.jx.JxMainFragment2;
import com.norvetra.activity.more.MyFragment2;
import com.norvetra.activity.study.StudyMainFragment2;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.base.INorvetraUpdateAgent;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.BaseModel;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.MusicService;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.view.BottomNavBar;
import com.norvetra.view.BottomNavItem;
import com.ihimee.chs.R;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseMainActivity extends BaseFragmentActivity implements BottomNavBar.IOnClickBottomNavListener,
        BottomNavBar.IOnClickBottomNavStateListener {

    /**
     * Each constant's value is both the TabHost tab index and the bottom bar position, because
     * onCreate adds tabs in the order home, study, school, more.
     */
    enum SELECT_INDEX {
        HOME(0), STUDY(1), SCHOOL(2), MORE(3);

        int value;

        SELECT_INDEX(int value) {
            this.value = value;
        }

        /**
         * Any input other than 1, 2 or 3 falls to HOME, including negatives; for example 7 or -1
         * both give HOME.
         */
        public static SELECT_INDEX getTabCode(int tabIndex) {
            SELECT_INDEX index;
            switch (tabIndex) {
                case 1:
                    index = STUDY;
                    break;
                case 2:
                    index = SCHOOL;
                    break;
                case 3:
                    index = MORE;
                    break;
                case 0:
                default:
                    index = HOME;
                    break;
            }
            return index;
        }
    }

    /**
     * Bundle key under which the current tab tag is saved and later restored in onCreate.
     */
    private final static String TAB_ITEM = "tab";

    private BottomNavBar mBottomNavBar;

    private TabHost mTabHost;
    private Bundle pushBundle;
    /**
     * True while a notice dialog is on screen, so a second notice is dropped instead of stacking
     * dialogs; each button handler and the cancel listener set it back to false.
     */
    private boolean noticeDialogEnable = false;

    /**
     * Public and overridable so a subclass can supply other fragments; the position in
     * TAB_FRAGMENTS, not the method, fixes the tab index.
     */
    public Class<?> getHomeFragment() {
        return HomeFragment2.class;
    }

    public Class<?> getStudyFragment() {
        return StudyMainFragment2.class;
    }

    public Class<?> getJXFragment() {
        return JxMainFragment2.class;
    }

    public Class<?> getMeFragment() {
        return MyFragment2.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        setContentView(R.layout.main_tab);
        // Array order fixes the tab indexes 0 to 3 and the tags "ITEM_0" to "ITEM_3".
        final Class<?>[] TAB_FRAGMENTS = {
                getHomeFragment(),
                getStudyFragment(),
                getJXFragment(),
                getMeFragment()
        };

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required before adding tabs to a TabHost that is not hosted by a TabActivity.
        mTabHost.setup();

        TabManager mTabManager = new TabManager(this, mTabHost, android.R.id.tabcontent);
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            mTabManager.addTab(mTabHost.newTabSpec("ITEM_" + i).setIndicator("ITEM_" + i),
                    TAB_FRAGMENTS[i], null);
        }

        // Held until onResume so the push is handled after the tabs and bar exist.
        pushBundle = getIntent().getBundleExtra("push_bundle");
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_ITEM));
        }

        // Called after the tabs are added because setCurrBackground writes to mTabHost.
        initTabView();

        startService(new Intent(this, MusicService.class));

        updateVersion();    //检测版本更新
        requestNewMessage();//请求新消息
        checkADWebInfo();//判断广告
    }

    private void initTabView() {
        mBottomNavBar = (BottomNavBar) findViewById(R.id.bottom_nav_layout);
        mBottomNavBar.setOnClickBottomNavListener(this);
        mBottomNavBar.setOnClickBottomNavStateListener(this);
        //这里设置默认背景
        setCurrBackground(0);
    }

    @Override
    public void onClickBottomNavItem(BottomNavItem navItem, int position) {
        navItem.setMessageVisiable(false);
        SELECT_INDEX currentIndex = getTabCodeByPosition(position);
        mTabHost.setCurrentTab(currentIndex.value);
        setCurrBackground(position);
    }


    /**
     * 更改背景
     *
     * @param position
     */
    private void setCurrBackground(int position) {
        switch (position) {
            case 0:
                mTabHost.setBackgroundResource(R.drawable.page_bg_home);
                break;
            case 1:
                mTabHost.setBackgroundResource(R.drawable.page_bg_study);
                break;
            case 2:
                mTabHost.setBackgroundResource(R.drawable.page_bg_jx);
                break;
            case 3:
                mTabHost.setBackgroundResource(R.drawable.page_bg_me);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onClickBottomNavItemState(int currentPosition) {
        return onTabItemClick(SELECT_INDEX.getTabCode(currentPosition));
    }

    /**
     * Default rule: any tab click is accepted only when a user is logged in; subclasses can
     * override this per tab.
     */
    public boolean onTabItemClick(SELECT_INDEX tabIndex) {
        return isLogin();
    }

    /**
     * Uses the same mapping as SELECT_INDEX.getTabCode, with unknown positions also falling to
     * HOME.
     */
    private SELECT_INDEX getTabCodeByPosition(int position) {
        SELECT_INDEX selectIndex;
        switch (position) {
            case 1:
                selectIndex = SELECT_INDEX.STUDY;
                break;
            case 2:
                selectIndex = SELECT_INDEX.SCHOOL;
                break;
            case 3:
                selectIndex = SELECT_INDEX.MORE;
                break;
            case 0:
            default:
                selectIndex = SELECT_INDEX.HOME;
                break;
        }
        return selectIndex;
    }

    /**
     * Selects the bar item at the enum's value and hides the message dot of the item that is then
     * current.
     */
    private void setTabIndex(SELECT_INDEX tabCodeIndex) {
        mBottomNavBar.setSelectItemView(tabCodeIndex.value);
        mBottomNavBar.getCurrentItemView().setMessageVisiable(false);
    }

    /**
     * Opens WebActivity only when the launch intent carries a non-empty "ad_web_url"; the
     * "function" flag travels with it in the bundle.
     */
    private void checkADWebInfo() {
        Bundle bundle = new Bundle();
        String adWebUrl = getIntent().getStringExtra("ad_web_url");
        if (!TextUtils.isEmpty(adWebUrl)) {
            bundle.putString("UrlPath", adWebUrl);
            bundle.putBoolean("function", true);
            IntentUtil.start_activity(this, WebActivity.class, bundle);
        }
    }

    /**
     * Re-runs the version check and message poll, used after an account change or an explicit
     * home-message request.
     */
    private void resetLogin() {
        updateVersion();
        requestNewMessage();
    }

    /**
     * Only a positive answer has an effect: the dialog is shown with the URL passed back; no
     * update and failure are ignored.
     */
    private void updateVersion() {
        INorvetraUpdateAgent.updateVersion(this, getKey(), String.valueOf(Base.ANDROID),
                Helper.getVersionName(this), new INorvetraUpdateAgent.NorvetraUpdateListener() {
                    @Override
                    public void onUpdateYes(String url) {
                        INorvetraUpdateAgent.showUpdateDialog(BaseMainActivity.this, url);
                    }

                    @Override
                    public void onUpdateNo() {

                    }

                    @Override
                    public void onFailed(String errorMsg) {

                    }

                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onResume follows a new intent, so the replaced pushBundle is handled there.
        super.onNewIntent(intent);
        application.clearActivity();
        pushBundle = intent.getBundleExtra("push_bundle");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pushBundle != null) {
            // Both keys default to -1, so a bundle without "tabid" changes no tab and one without
            // "function_type" shows no dialog.
            int pushTabType = pushBundle.getInt("tabid", -1);
            int functionType = pushBundle.getInt("function_type", -1);
            // The same two function types the notice receiver opens as a web-link dialog.
            if (functionType == FunctionType.NOTICE || functionType == FunctionType.WEB_NOTICE_FUNCTION) {
                showNoticeDialog(pushBundle.getString("content"), pushBundle.getString("webpage"));
            }

            if (pushTabType >= 0) {
                SELECT_INDEX tabCode = SELECT_INDEX.getTabCode(pushTabType);
                setTabIndex(tabCode);
            }
        }
        // Cleared so the same push is not handled again on the next resume.
        pushBundle = null;

        // Re-syncs the bar with the tab the TabHost actually shows on each resume, for example
        // after a restored tab tag.
        String tabTag = mTabHost.getCurrentTabTag();
        final int tab = mTabHost.getCurrentTab();
        Helper.log("TAB-Values:" + tabTag + ", " + tab);

        mBottomNavBar.setSelectItemView(tab);
    }

    /**
     * Runs only for a logged-in user. It reads the last stored friend-circle id and the highest
     * teacher-talk chat id, closes the chat cache right after reading, and posts both ids with the
     * key, client type and version. The reply goes to newMessageHttpSuccess and failures are only
     * logged.
     */
    private void requestNewMessage() {
        if (isLogin()) {
            int circleId = LastIDCache.getLastByDynamic(this, this.getPerson().getId());
            ChatCache chatCache = new ChatCache(this,
                    Helper.formatDatabaseName(FunctionType.TeacherTalk, getPerson().getId()));
            final int jxTalkId = chatCache.getChatMaxId();
            chatCache.close();

            IhimeeHttpParams params = new IhimeeHttpParams();
            params.put("Key", getKey());
            params.put("JxCircleId", String.valueOf(circleId));
            params.put("JxTalkId", jxTalkId + "");
            params.put("ClientType", String.valueOf(Base.ANDROID));
            params.put("Version", Helper.getVersionName(this));
            IhimeeClient.post(this, Config.HOST_NAME + "api/GetNewList_7_1.ashx", params, new RequestInterface() {
                @Override
                public void onSuccess(int statusCode, JSONObject json) {
                    super.onSuccess(statusCode, json);
                    newMessageHttpSuccess(json);
                }

                @Override
                public void onFailure(String errorResponse) {
                    super.onFailure(errorResponse);
                    Helper.log("request message error");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Stops early if the base validation rejects the reply. Each "Result" entry maps an Id to a
     * New count; SparseIntArray.get returns 0 for a missing id, so such tabs get no dot. Example:
     * [{"Id":1,"New":3}] puts a dot on tab 1 only. Afterwards the current tab's dot is hidden,
     * since that tab is already on screen.
     */
    protected void newMessageHttpSuccess(JSONObject json) {

        BaseModel baseModel = ParseJSON.baseValidate(json);
        if (!ParseJSON.baseModel(this, baseModel)) {
            return;
        }

        JSONArray jsonArray = json.optJSONArray("Result");
        SparseIntArray array = new SparseIntArray();
        int i;
        for (i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.optJSONObject(i);
            array.put(jsonObj.optInt("Id"), jsonObj.optInt("New"));
        }

        for (i = 0; i < this.getItemCount(); i++) {
            this.setCurrentTabMessage(i, array.get(i));
        }
        this.hideCurrentTabMessage();

    }

    /**
     * The title falls back to a default string when empty. Without a URL the dialog gets a single
     * "understand" button, because the clear text is empty. The flag is set only after show(), and
     * calls made while it is true do nothing.
     */
    private void showNoticeDialog(String title, final String webUrl) {
        if (!noticeDialogEnable) {
            String mTitle = getString(R.string.notice_title_default);
            if (!TextUtils.isEmpty(title)) {
                mTitle = title;
            }

            String sureBtnStr = getString(R.string.notice_now_goto);
            String clearBtnStr = getString(R.string.notice_another_time);

            if (TextUtils.isEmpty(webUrl)) {
                sureBtnStr = getString(R.string.notice_understand);
                clearBtnStr = "";
            }

            Dialog mDialog = DialogUtil.getDialog(BaseMainActivity.this,
                    mTitle,
                    sureBtnStr, clearBtnStr,
                    new DialogUtil.AlertDialogListener() {
                        @Override
                        public void onSureClick() {
                            // Every confirm clears the flag; only with a URL does it open
                            // WebActivity with sharing on and broadcast a reset of the notice
                            // counter.
                            noticeDialogEnable = false;
                            if (!TextUtils.isEmpty(webUrl)) {
                                Intent mIntent = new Intent(BaseMainActivity.this, WebActivity.class);
                                mIntent.putExtra("UrlPath", webUrl);
                                mIntent.putExtra("share", true);
                                startActivity(mIntent);
                                resetNoticeNumber();
                            }
                        }

                        @Override
                        public void onClearClick() {
                            noticeDialogEnable = false;
                        }
                    });

            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    noticeDialogEnable = false;
                }
            });

            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.show();
            noticeDialogEnable = true;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TAB_ITEM, mTabHost.getCurrentTabTag());
    }

    /**
     * Matches the four tabs added in onCreate; it bounds the dot loop in newMessageHttpSuccess and
     * the tabid range check in the receiver.
     */
    int getItemCount() {
        return 4;
    }

    /**
     * 首页设置消息
     *
     * @param tabIndex
     * @param msgNumber
     */
    public void setCurrentTabMessage(int tabIndex, int msgNumber) {
        mBottomNavBar.setNavItemMessage(tabIndex, msgNumber > 0);
        if (mBottomNavBar.getCurrentItemView() != null) {
            mBottomNavBar.getCurrentItemView().setMessageVisiable(false);
        }
    }

    public void hideCurrentTabMessage() {
        mBottomNavBar.getCurrentItemView().setMessageVisiable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void registerReceiver() {
        onRegisterReceiver(NoticeAction.PUSH_MESSAGE,
                NoticeAction.CHANGE_ACCOUNT, NoticeAction.REQUEST_HOME_MESSAGE);
    }


    /**
     * The subclass hook runs first for every action. For PUSH_MESSAGE, the two notice types open
     * the dialog. "tabid" defaults to 0 here, unlike -1 in onResume, and a dot is set only for ids
     * 0 to 3; for example tabid -1 sets none. Account changes and home-message requests re-run
     * resetLogin.
     */
    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            onActivityReceive(intent);
            if (intent.getAction().equals(NoticeAction.PUSH_MESSAGE)) {
                int functionType = intent.getIntExtra("function_type", -1);
                int tabId = intent.getIntExtra("tabid", 0);
                String title = intent.getStringExtra("content");
                String webUrl = intent.getStringExtra("webpage");
                switch (functionType) {
                    case FunctionType.NOTICE:
                    case FunctionType.WEB_NOTICE_FUNCTION:   //打开网页链接
                        showNoticeDialog(title, webUrl);
                        break;

                }
                if (tabId >= 0 && tabId < getItemCount()) {
                    setCurrentTabMessage(tabId, 1);
                }
            } else if (intent.getAction().equals(NoticeAction.CHANGE_ACCOUNT)
                    || intent.getAction().equals(NoticeAction.REQUEST_HOME_MESSAGE)) {
                resetLogin();
            }
        }
    };

    /**
     * Puts all given actions into one filter and registers the single shared receiver with it.
     */
    public final void onRegisterReceiver(String... action) {
        IntentFilter filter = new IntentFilter();
        for (String tempAction : action) {
            filter.addAction(tempAction);
        }
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
    }

    /**
     * Empty hook for subclasses, called before the built-in handling of each notice.
     */
    public void onActivityReceive(Intent intent) {
    }

    /**
     * Broadcasts the reset action so listeners can clear their notice count after the linked page
     * opens.
     */
    private void resetNoticeNumber() {
        Intent mIntent = new Intent(NoticeAction.PUSH_NOTICE_MESSAGE_RESET);
        NoticeManageCenter.getInstance().sendNotice(mIntent);
    }

    /**
     * Sends a PUSH_MESSAGE whose tabid of -1 fails the receiver's range check, so a listening
     * instance shows the notice dialog with this title and URL but sets no tab dot.
     */
    public static void sendNoticeReceiver(String title, String webUrl) {
        Intent mIntent = new Intent(NoticeAction.PUSH_MESSAGE);
        mIntent.putExtra("function_type", FunctionType.NOTICE);
        mIntent.putExtra("function_type", FunctionType.WEB_NOTICE_FUNCTION);
        mIntent.putExtra("tabid", -1);
        mIntent.putExtra("content", title);
        mIntent.putExtra("webpage", webUrl);
        NoticeManageCenter.getInstance().sendNotice(mIntent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no notice reaches the activity during teardown. It then cancels
        // notifications, downloads, both services and HTTP calls before super.onDestroy.
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        INorvetraDownload.getInstance().clearHttpRequest();
        stopService(new Intent(BaseMainActivity.this, MusicService.class));
        stopService(new Intent(BaseMainActivity.this, VideoUploadService.class));
        IhimeeClient.cancelAll();
        Helper.log("BaseMainActivity", "finish");
        super.onDestroy();
    }

}
