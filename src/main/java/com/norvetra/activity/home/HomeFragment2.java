/*
 * Home screen list fragment. It shows the current user's cached home items, then fetches the home
 * page list from the server. Teacher-talk and principal-mailbox items are marked as having news by
 * comparing their last id with the local chat cache. Clicks are routed to a screen by function
 * type. A notice receiver lives from onCreate to onDestroy and clears the list on account change
 * or toggles markers on push messages. The list is saved per user on pause, and the top bar's
 * right button opens a QR scanner behind a camera permission check.
 */
package com.norvetra.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.norvetra.WebActivity;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.ercode.QRCodeResultActivity;
import com.norvetra.activity.vote.VoteListActivity;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.PersonType;
import com.norvetra.chat.ChatActivity;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.database.MainActivityCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HomeFragment2 extends BaseListFragment<HomeItem> {

    private TopBar topbar;
    /**
     * Request code for the scanner activity. onActivityResult handles only results carrying this
     * code.
     */
    private static final int ERCODE_REQUEST = 100;

    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recytopbar_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so notices are received for the
        // fragment's whole lifetime, not only while its view is shown.
        registerReceiver();
    }

    @Override
    protected BaseRecyclerAdapter<HomeItem> initAdapter(List<HomeItem> mItemList) {
        return new HomeAdapter2(getActivity(), mItemList);
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();
        topbar = (TopBar) findViewId(R.id.recycler_top_bar);
    }

    @Override
    protected void initMainData() {
        super.initMainData();
        topbar.setTitle(AppConfigUtil.getAppName(getActivity()));
        topbar.setRightBtnText(getString(R.string.more_scan_title));
        topbar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
                // Goes through the generated dispatcher, which reaches requestCameraPermission,
                // and so the scanner, only once the camera permission is granted.
                HomeFragment2PermissionsDispatcher.requestCameraPermissionWithCheck(HomeFragment2.this);
            }

            @Override
            public void leftBtnClick() {

            }
        });

    }

    @Override
    public List<HomeItem> getCacheList() {
        // Keyed by user name, the same key onPause saves under; nothing cached while logged out.
        if (getPerson() == null) return null;
        return MainActivityCache.getHomeList(getActivity(), getPerson().getUserName());
    }

    @Override
    public void requestHttpData() {
        super.requestHttpData();
        // The first load and pull-to-refresh both send the same request, so they share one success
        // path.
        requestHomePageList();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        requestHomePageList();
    }

    private void startErcodeActivity() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, ERCODE_REQUEST);
    }

    private void startErcodeResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String ercodeResult = data.getStringExtra("scan_result");
            if (ercodeResult.startsWith("http://") || ercodeResult.startsWith("https://")) {
                WebActivity.openWebPage(getActivity(), ercodeResult, getString(R.string.more_scan_title));
            } else {
                Intent intent = new Intent(getActivity(), QRCodeResultActivity.class);
                intent.putExtra("scan_result", ercodeResult);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(holder, position);
        // The marker is cleared and the list redrawn before navigating, so it is already gone on
        // return. The change stays in memory until onPause saves the list.
        HomeItem homeItem = adapter.getItemByPosition(position);
        homeItem.setMessageNum(0);
        adapter.notifyDataSetChanged();
        startActivity(homeItem);
    }

    private void requestHomePageList() {
        final IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        // The request sends the session key. onFinish calls onComplete whether the request
        // succeeded or failed. A failure toast appears only while the fragment is visible, since
        // the callback can arrive after the user has left.
        IhimeeClient.get(getActivity(), "https://api.example/api/GetHomePage_7_0.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                homePageListSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                if (HomeFragment2.this.isVisible()) {
                    Helper.toast(HomeFragment2.this.getActivity(), errorResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                HomeFragment2.this.onComplete();
            }
        });
    }

    private void homePageListSuccess(JSONObject jsonObject) {
        // On a successful parse, the markers are computed before the adapter is refreshed, so rows
        // draw with them already set. The empty view is updated after every response, even when
        // the parse check fails. In that case it reflects the list the adapter already holds.
        BaseList<HomeItem> baseModel = HomeParse.parseHomeItem(jsonObject);
        if (ParseJSON.baseModel(getActivity(), baseModel)) {
            ArrayList<HomeItem> mItemList = baseModel.getList();
            ballFactory(mItemList);
            adapter.refreshDataList(mItemList);
            onComplete();
        }
        emptyViewVisiable(adapter.getDataList().size() == 0);
    }

    private void startActivity(HomeItem homeItem) {
        // Removes any system notification for this function type, since opening the item acts on
        // it.
        NoticeBarManager.instance().removeNotification(getActivity(), homeItem.getType());
        Bundle bundle = new Bundle();
        // The teacher-talk and circle types open the link list with the title. The scan type goes
        // through the camera permission to the scanner. The principal mailbox depends on the person
        // type. Every other type opens the item's URL in WebActivity.
        switch (homeItem.getType()) {
            case FunctionType.TeacherTalk:
                bundle.putString("Title", homeItem.getTitle());
                IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                break;
            case FunctionType.FriendCircle:
                bundle.putString("Title", homeItem.getTitle());
                IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                break;
            case FunctionType.VOTE:
                // The vote list gets an empty bundle because it needs no title or URL.
                IntentUtil.start_activity(getActivity(), VoteListActivity.class, bundle);
                break;
            case FunctionType.SCAN_ERCODE:
                HomeFragment2PermissionsDispatcher.requestCameraPermissionWithCheck(this);
                break;
            case FunctionType.PrincipalMailbox:
                // Principals get the mailbox as a conversation list. Everyone else gets a direct
                // chat with user id "0", built from the item's title and image. Both branches pass
                // the mailbox type under "mailbox_principal".
                if (getPerson().getPersonType() == PersonType.PRINCIPAL.getValue()) {// 校长
                    bundle.putString("Title", homeItem.getTitle());
                    bundle.putInt("mailbox_principal", homeItem.getType());
                    IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                } else {
                    LinkItem linkItem = new LinkItem();
                    linkItem.setUserId("0");
                    linkItem.setAvatar(homeItem.getImageURL());
                    linkItem.setUserName(homeItem.getTitle());
                    linkItem.setChatStyle(ChatStyle.CHAT_ALL.value);
                    bundle.putParcelable("FriendItem", linkItem);
                    bundle.putBoolean("Group", false);
                    bundle.putInt("mailbox_principal", homeItem.getType());
                    IntentUtil.start_activity(getActivity(), ChatActivity.class, bundle);
                }
                break;
            default:
                bundle.putString("Title", homeItem.getTitle());
                bundle.putString("UrlPath", homeItem.getUrl());
                bundle.putBoolean("function", true);
                IntentUtil.start_activity(getActivity(), WebActivity.class, bundle);
                break;
        }
    }

    /**
     * 和本地数据库比较Id,是否需要让小蜜蜂红点提醒
     */
    private void ballFactory(final ArrayList<HomeItem> itemList) {
        // Skipped while logged out, because the database name needs the person id.
        if (isLogin()) {
            String dbName = "";
            for (HomeItem item : itemList) {
                if (item.getType() == FunctionType.TeacherTalk || item.getType() == FunctionType.PrincipalMailbox) {
                    // Each function type has its own chat database per person. It is opened only
                    // long enough to read the highest stored message id.
                    dbName = Helper.formatDatabaseName(item.getType(), getPerson().getId());
                    ChatCache chatCache = new ChatCache(getActivity(), dbName);
                    int jxTalkId = chatCache.getChatMaxId();
                    chatCache.close();
                    // For example, a server lastId of 42 against a cached maximum of 40 means
                    // unread messages, so the count becomes 1. A cached maximum of 42 or more sets
                    // it to 0. Items of other types keep the count they were parsed with.
                    if (item.getLastId() > jxTalkId) {
                        item.setMessageNum(1);
                    } else {
                        item.setMessageNum(0);
                    }
                }
            }
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(NoticeAction.CHANGE_ACCOUNT);
        filter.addAction(NoticeAction.PUSH_MESSAGE);
        filter.addAction(NoticeAction.PUSH_NOTICE_MESSAGE_RESET);
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
    }

    /**
     * 消息中心，使用消息
     */
    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            if (intent.getAction().equals(NoticeAction.CHANGE_ACCOUNT)) {// 清空数据，切换账号
                // Switching accounts empties the list so the previous user's items are not shown.
                adapter.clear();
            } else if (intent.getAction().equals(NoticeAction.PUSH_MESSAGE)) {// 消息通知
                // Missing extras default to type 0. Only the first item whose type matches gets
                // the marker. The loop stops right after the redraw.
                int msgType = intent.getIntExtra("function_type", 0);
                for (HomeItem mHomeItem : adapter.getDataList()) {
                    if (mHomeItem.getType() == msgType) {
                        mHomeItem.setMessageNum(1);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if (intent.getAction().equals(NoticeAction.PUSH_NOTICE_MESSAGE_RESET)) {// 重置通知
                // The reset clears only the first notice item.
                for (HomeItem mHomeItem : adapter.getDataList()) {
                    if (mHomeItem.getType() == FunctionType.NOTICE) {
                        mHomeItem.setMessageNum(0);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        //保存本地数据
        ArrayList<HomeItem> list = new ArrayList<>();
        list.addAll(adapter.getDataList());
        if (getPerson() != null) MainActivityCache.saveHomeLocal(getActivity(), getPerson().getUserName(), list);
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown so no notice reaches an adapter that is being torn
        // down.
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ERCODE_REQUEST) {
            startErcodeResult(resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant result to the dispatcher. It maps the result to the scanner, the
        // denial dialog or the never-ask dialog.
        HomeFragment2PermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(android.Manifest.permission.CAMERA)
    void requestCameraPermission() {
        startErcodeActivity();
    }

    @OnShowRationale(android.Manifest.permission.CAMERA)
    void requestCameraTips(final PermissionRequest request) {
        // The confirm button re-asks the system through proceed. The other button calls cancel,
        // which shows the denial dialog.
        PermissionUtil.showPermissionDialog(getActivity(), getString(R.string.permission_camera), new DialogUtil.AlertDialogListener() {

            @Override
            public void onSureClick() {
                request.proceed();
            }

            @Override
            public void onClearClick() {
                request.cancel();
            }
        });
    }

    /**
     * 拉起权限时候拒绝
     */
    @OnPermissionDenied(android.Manifest.permission.CAMERA)
    void requestCameraDenied() {
        // The tip is formatted with the app name and the camera and record permission names, in
        // that order. Confirming opens the app's permission settings.
        String tips = String.format(getString(R.string.permission_tips), getString(R.string.app_name), getString(R.string.permission_camera),
                getString(R.string.permission_record));
        PermissionUtil.showLocationPermissionDialog(getActivity(), tips, new DialogUtil.AlertDialogListener() {

            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(getContext());
            }

            @Override
            public void onClearClick() {

            }
        });
    }

    /**
     * 点击拒绝并不再询问时显示
     */
    @OnNeverAskAgain(android.Manifest.permission.CAMERA)
    void requestCameraNever() {
        PermissionUtil.showPermissionDialog(getActivity(), getString(R.string.permission_camera), new DialogUtil.AlertDialogListener() {

            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(getActivity());
            }

            @Override
            public void onClearClick() {

            }
        });
    }
}
