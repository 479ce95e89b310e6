/*
 * Shows the school function entries in a RecyclerView, first from a per-user local cache and then
 * from a server list request, and opens a chat, circle, vote, scanner or web screen when an entry
 * is tapped. When the server list loads, each item's message flag is set by comparing the server's
 * last ID with the newest ID stored locally. A push broadcast sets the flag for the matching
 * function type, and a tap clears it. The receiver is registered in onCreate and removed in
 * onDestroy. Scanning first passes through the camera permission dispatcher, then a capture screen
 * whose result returns through onActivityResult, and onPause writes the list back to the cache.
 */
package com.norvetra.activity.jx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

import com.norvetra.WebActivity;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.ercode.QRCodeResultActivity;
import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.more.TableLineAdapter;
import com.norvetra.activity.vote.VoteListActivity;
import com.norvetra.activity.more.TableLineItem;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.PersonType;
import com.norvetra.chat.ChatActivity;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.database.MainActivityCache;
import com.norvetra.friendcircle.FriendCircleActivity;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.view.TopBar;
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
public class JxMainFragment2 extends BaseListFragment<TableLineItem> {
    /**
     * Request code that links the capture screen's result to startErcodeResult in
     * onActivityResult.
     */
    private static final int ERCODE_REQUEST=100;
    /**
     * Handles only the two actions added in registerReceiver. For a push, only the first item
     * whose function type equals the extra is flagged, and a missing extra reads as 0.
     */
    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            if(intent.getAction().equals(NoticeAction.CHANGE_ACCOUNT)){
                // On an account switch the list is emptied so the previous user's entries stop
                // showing until new data loads.
                adapter.clear();
            }else if(intent.getAction().equals(NoticeAction.PUSH_MESSAGE)){
                int funType = intent.getIntExtra("function_type", 0);
                for(TableLineItem item : adapter.getDataList()){
                    if(item.getFunType() == funType){
                        item.setMessage(1);
                        break;
                    }
                }
                // Redraws only while visible; otherwise the flag stays on the item and appears on
                // the next redraw.
                if(isVisible())adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance, balanced by the single unregister in onDestroy.
        this.registerReceiver();
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recytopbar_fragment;
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_list_divider_inset));
        return decoration;
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();
        TopBar topbar = (TopBar) findViewId(R.id.recycler_top_bar);
        topbar.setTitle(getString(R.string.school_main));
    }

    @Override
    protected BaseRecyclerAdapter<TableLineItem> initAdapter(List<TableLineItem> mItemList) {
        return new TableLineAdapter(getActivity(), mItemList);
    }

    /**
     * Returns null when no one is logged in. Entries in the old grouped cache format take priority
     * and are flattened by formatOldData; only when that list is empty is the newer flat cache
     * read.
     */
    @Override
    public List<TableLineItem> getCacheList() {
        if (getPerson() == null) return null;
        ArrayList<ArrayList<JxItem>> mList = MainActivityCache.getJXListOld(getActivity(), getPerson().getUserName());
        return mList.size() > 0 ? formatOldData(mList): MainActivityCache.getJXList(getActivity(), getPerson().getUserName());
    }

    @Override
    public void requestHttpData() {
        requestJxList();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        requestJxList();
    }

    /**
     * Sends the user's key. On success the list is replaced, a failure shows a toast only while
     * visible, and onFinish calls onComplete to end the load.
     */
    private void requestJxList(){
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("key", getKey());
        IhimeeClient.get(getActivity(), "https://mapi.app.example/api/GetJxList_7_1.ashx", params, new RequestInterface(){
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                jxListHttpSuccess(jsonObject);
            }
            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                if(isVisible())Helper.toast(getActivity(), errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onComplete();
            }
        });
    }

    /**
     * The adapter is replaced only when the base validation passes, while the empty view is
     * updated either way, so a failed request over an empty list still shows it.
     */
    protected void jxListHttpSuccess(JSONObject result) {
        BaseModel baseModel = ParseJSON.baseValidate(result);
        if (ParseJSON.baseModel(getActivity(), baseModel)){
            List<TableLineItem> tempList =  JxParse.parseLineItem(result);
            formatMessageView(tempList);
            adapter.refreshDataList(tempList);
        }
        emptyViewVisiable(adapter.getDataList().size() == 0);
    }

    /**
     * The flag is cleared after the target screen starts, and notifyDataSetChanged redraws the
     * whole list, not only this row.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        TableLineItem lineItem = adapter.getItemByPosition(position);
        startActivity(lineItem);
        lineItem.setMessage(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Every branch carries the title, and any system notification for this function type is
     * removed first. A type with no case of its own, such as a web function, falls to default and
     * opens WebActivity with the item's web URL.
     */
    private void startActivity(TableLineItem item){
        Bundle bundle = new Bundle();
        bundle.putString("Title", item.getTitle());
        NoticeBarManager.instance().removeNotification(getActivity(), item.getFunType());
        switch(item.getFunType()){
            case FunctionType.TeacherTalk:
                IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                break;
            case FunctionType.FriendCircle:
                IntentUtil.start_activity(getActivity(), FriendCircleActivity.class, bundle);
                break;
            case FunctionType.VOTE:
                IntentUtil.start_activity(getActivity(), VoteListActivity.class, bundle);
                break;
            case FunctionType.SCAN_ERCODE:
                // Does not open the scanner directly; the dispatcher starts it now, shows the
                // rationale, or asks the system, depending on the permission state.
                JxMainFragment2PermissionsDispatcher.requestCameraPermissionWithCheck(JxMainFragment2.this);
                break;
            case FunctionType.PrincipalMailbox:
                // Users other than principals and teachers open the chat directly
                if(getPerson().getPersonType() != PersonType.PRINCIPAL.getValue() && getPerson().getPersonType() != PersonType.TEACHER.getValue()){
                    // Builds a chat partner with the fixed user ID "0", using the item's icon and
                    // title as avatar and name.
                    LinkItem linkItem = new LinkItem();
                    linkItem.setUserId("0");
                    linkItem.setAvatar(item.getIconUrl());
                    linkItem.setUserName(item.getTitle());
                    linkItem.setChatStyle(ChatStyle.CHAT_ALL.value);
                    bundle.putParcelable("FriendItem", linkItem);
                    bundle.putBoolean("Group", false);
                    bundle.putInt("mailbox_principal", item.getFunType());
                    IntentUtil.start_activity(getActivity(), ChatActivity.class, bundle);
                }else{
                    // Principals and teachers get the link list instead, with the same mailbox
                    // extra.
                    bundle.putInt("mailbox_principal", item.getFunType());
                    IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                }
                break;
            default:
                bundle.putString("Title", item.getTitle());
                bundle.putString("UrlPath", item.getWebUrl());
                bundle.putBoolean("function", true);
                IntentUtil.start_activity(getActivity(), WebActivity.class, bundle);
                break;
        }
    }

    private void startErcodeActivity(){
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, ERCODE_REQUEST);
    }

    private void startErcodeResult(int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            String ercodeResult = data.getStringExtra("scan_result");
            Helper.log("startErcodeResult" + ercodeResult);
            if (ercodeResult.startsWith("http://") || ercodeResult.startsWith("https://")) {
                WebActivity.openWebPage(getActivity(), ercodeResult, getString(R.string.more_scan_title));
            } else {
                Intent intent = new Intent(getActivity(), QRCodeResultActivity.class);
                intent.putExtra("scan_result", ercodeResult);
                startActivity(intent);
            }
        }
    }

    /**
     * Does nothing when no one is logged in. Only friend circle, teacher talk and principal
     * mailbox items are touched. Example: a stored circle ID of 40 against a server last ID of 42
     * sets the flag to 1, while 42 or more sets it to 0.
     */
    private void formatMessageView(List<TableLineItem> itemList){
        if(isLogin()){
            for(TableLineItem item : itemList){
                if(item.getFunType() == FunctionType.FriendCircle){
                    int circleId = LastIDCache.getLastByDynamic(getActivity(), getPersonID());
                    Helper.log("mGroupDynamic.getDynamicID():"+circleId+" ,item.getLastId()"+item.getLastId());
                    if(circleId < item.getLastId()){
                        item.setMessage(1);
                    }else{
                        item.setMessage(0);
                    }
                }else if(item.getFunType() == FunctionType.TeacherTalk ||item.getFunType() == FunctionType.PrincipalMailbox){
                    // Teacher talk and the principal mailbox each have a chat database named from the function type and
                    // the person's ID. Its newest message ID is compared with the server's last
                    // ID, as in the circle case.
                    String chatDBName = Helper.formatDatabaseName(item.getFunType(), getPerson().getId());
                    // Opened for each matching item and closed as soon as the max ID is read.
                    ChatCache chatCache = new ChatCache(getActivity(), chatDBName);
                    int jxTalkId = chatCache.getChatMaxId();
                    chatCache.close();
                    Helper.log("TeacherTalk:" + jxTalkId);
                    if(jxTalkId < item.getLastId()){
                        item.setMessage(1);
                    }else{
                        item.setMessage(0);
                    }
                }
            }
        }
    }

    /**
     * Converts the old grouped cache into flat rows, putting a divider before each group and
     * giving each entry a position-in-group type. A group of three yields DIVIDER, TOP, MIDDLE,
     * BOTTOM; a group of one yields DIVIDER, SINGLE; an empty group yields only a divider.
     */
    private List<TableLineItem> formatOldData(ArrayList<ArrayList<JxItem>> items){
        List<TableLineItem> newItemList = new ArrayList<>();
        for(ArrayList<JxItem> tempGroup : items){
            TableLineItem gap = new TableLineItem();
            gap.setItemType(TableLineItem.ItemType.DIVIDER);
            newItemList.add(gap);
            int groupSize = tempGroup.size();
            for(int i = 0 ;i < groupSize;i++){
                JxItem tempItem = tempGroup.get(i);
                TableLineItem item = new TableLineItem();
                if(groupSize == 1){
                    item.setGroupType(TableLineItem.GroupType.SINGLE);
                }else if(i == 0){
                    item.setGroupType(TableLineItem.GroupType.TOP);
                }else if(i == groupSize - 1){
                    item.setGroupType(TableLineItem.GroupType.BOTTOM);
                }else{
                    item.setGroupType(TableLineItem.GroupType.MIDDLE);
                }
                item.setIconUrl(tempItem.getImageURL());
                item.setFunType(tempItem.getType());
                item.setTitle(tempItem.getTitle());
                item.setWebUrl(tempItem.getUrl());
                item.setItemType(TableLineItem.ItemType.NORMAL);
                newItemList.add(item);
            }
        }
        return newItemList;
    }

    private void registerReceiver(){
        // Any action onReceive checks must be in this filter, or it never reaches the receiver.
        IntentFilter filter = new IntentFilter(NoticeAction.CHANGE_ACCOUNT);
        filter.addAction(NoticeAction.PUSH_MESSAGE);
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current entries, flags included, under the user's name so getCacheList can
        // restore them. Nothing is saved when no one is logged in.
        List<TableLineItem> itemList = new ArrayList<>();
        itemList.addAll(adapter.getDataList());
        if (getPerson() != null) MainActivityCache.saveJXLocal(getActivity(), getPerson().getUserName(), itemList);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the register in onCreate.
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes go only to super.
        if(requestCode == ERCODE_REQUEST){
            startErcodeResult(resultCode, data);
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void requestCameraPermission() {
        startErcodeActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dispatcher matches its own request code and routes to requestCameraPermission,
        // requestCameraNever or requestCameraDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        JxMainFragment2PermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void requestCameraTips(final PermissionRequest request) {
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

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void requestCameraDenied() {
        // Explains which permissions are needed and offers to open the app's settings; dismissing
        // does nothing.
        String tips = String.format(getString(R.string.permission_tips), getString(R.string.app_name)
                , getString(R.string.permission_camera), getString(R.string.permission_record));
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

    @OnNeverAskAgain(Manifest.permission.CAMERA)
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
