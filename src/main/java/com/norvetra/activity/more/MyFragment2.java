/*
 * Shows the signed-in user's "me" menu as a list of table rows and keeps it in step with the
 * account. Rows come first from the local cache (older grouped data is converted), then from the
 * server, and are saved back to the cache on pause. Before rows are shown, the person-info row
 * gets the current avatar and nickname and the account row gets the user name. A notice receiver,
 * live from onCreate to onDestroy, reloads the list on account change, patches the person row on
 * avatar or nickname updates, and flags the order row on push messages. Row clicks open a screen,
 * a share sheet or a web page by function type, and the settings screen's result can restart the
 * app or the activity.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

import com.norvetra.LogoActivity;
import com.norvetra.WebActivity;
import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.more.favorite.MyAlbumActivity;
import com.norvetra.activity.study.StudyPictureCacheActivity;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.base.model.BaseModel;
import com.norvetra.database.MainActivityCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFragment2 extends BaseListFragment<TableLineItem> {
    /**
     * EXIT_CODE and LANGUAGE_CODE are result codes the settings screen may return;
     * onActivityResult matches them only for requests sent under SET_CODE.
     */
    public static  final int      EXIT_CODE               = 32;                                // 退出应用
    public static  final int      LANGUAGE_CODE           = 33;                                // 切换语言
    private static final int      SET_CODE                = 31;
	/** 通知中心接收处理器  */
	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
		@Override
		public void onReceive(Intent intent) {
			// On account change the old rows are cleared and the list is fetched again, so no row
			// from the previous user stays on screen.
			if (intent.getAction().equals(NoticeAction.CHANGE_ACCOUNT)) {
				// 切换账号成功
                adapter.clear();
                showRefreshing();
				requestHttpData();
				Helper.log("----->Avater:");
			} else if (intent.getAction().equals(NoticeAction.UPDATE_USER_AVATAR) || intent.getAction().equals(NoticeAction.UPDATE_USER_NICKNAME)) {
                // Only the first person-info row is patched, from the in-memory person; the break
                // stops the scan after it.
                for(TableLineItem tempItem:adapter.getDataList()){
                    if(tempItem.getFunType()==FunctionType.MY_PERSON_INFO){
                        tempItem.setIconUrl(getPerson().getAvatar());
                        tempItem.setTitle(getPerson().getNickName());
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
			} else if (intent.getAction().equals(NoticeAction.PUSH_MESSAGE)) {
				// A missing extra reads as 0. Only order pushes are handled: the matching row's
				// message flag is set to 1, and onItemClick sets it back to 0.
				int type = intent.getIntExtra("function_type",0);
                if(type==FunctionType.ORDER_FORM_CODE){
                    for(TableLineItem tempItem:adapter.getDataList()){
                        if(tempItem.getFunType()==type){
                            tempItem.setMessage(1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so notices that arrive while the fragment
		// is paused still update the adapter.
		registerReceiver();
	}

    @Override
    protected int getContentLayoutID(){
        return R.layout.base_recytopbar_fragment;
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        DividerItemDecoration decoration=new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_list_divider_inset));
        return decoration;
    }

	@Override
	protected void initViewWidget() {
		super.initViewWidget();
		TopBar topbar = (TopBar) findViewId(R.id.recycler_top_bar);
		topbar.setTitle(getString(R.string.myself_main));
	}

    @Override
    protected BaseRecyclerAdapter<TableLineItem> initAdapter(List<TableLineItem> mItemList) {
        return new TableLineAdapter(getActivity(), mItemList);
    }

    @Override
    public List<TableLineItem> getCacheList(){
        // With no signed-in person there is no cache key, so no cached rows are returned.
        if (getPerson() == null) return null;
        // The older cache stores rows as groups of JxItem. When any group exists it is converted,
        // otherwise the newer TableLineItem cache is read.
        ArrayList<ArrayList<JxItem>> mList = MainActivityCache.getMeListOld(getActivity(), getPerson().getUserName());
        if(mList.size()>0){
            return formatOldData(mList);
        }else{
            return MainActivityCache.getMeList(getActivity(), getPerson().getUserName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A pull-to-refresh and a first load both end in the same request.
        requestMeList();
    }

	@Override
	public void requestHttpData() {
		super.requestHttpData();
		requestMeList();
	}

    private void requestMeList() {
        IhimeeHttpParams params   =new IhimeeHttpParams();
        // The session key is the only parameter, so the server picks the rows for the signed-in
        // user.
        params.put("key", getKey());
        IhimeeClient.get(getActivity(), "https://mapi.app.example/api/GetMeList.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                meListHttpSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                // The error toast is skipped when the fragment is not visible.
                if(isVisible()){
                    Helper.toast(getActivity(), errorResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the refresh indicator always ends; on success
                // onComplete has also run inside meListHttpSuccess.
                onComplete();
            }
        });
    }

    protected void meListHttpSuccess(JSONObject result) {
        BaseModel baseModel = ParseJSON.baseValidate(result);
        // Rows are replaced only when the validated response is accepted; otherwise the adapter
        // keeps the rows it had, cached or earlier.
        if (ParseJSON.baseModel(getActivity(), baseModel)) {
            List<TableLineItem> itemLists =  JxParse.parseLineItem(result);
            formatItem(itemLists);
            onComplete();
        }

        // The empty view is shown whenever no rows remain after the response, for example when
        // validation fails and the cache was empty.
        emptyViewVisiable(adapter.getDataList().size() == 0);
    }

    /**
     * Overwrites user fields in the server rows with the current person before they replace the
     * adapter's list.
     */
    private void formatItem(List<TableLineItem> items){
        for(TableLineItem tempItem:items){
            if(tempItem.getFunType()==FunctionType.MY_PERSON_INFO){
                tempItem.setIconUrl(getPerson().getAvatar());
                tempItem.setTitle(getPerson().getNickName());
            }else if(tempItem.getFunType()==FunctionType.MY_ACCOUNT){
                tempItem.setSubTitle(getPerson().getUserName());
            }
        }
        adapter.refreshDataList(items);
    }

	@Override
	public void onItemClick(final RecyclerView.ViewHolder holder, final int position) {
        TableLineItem lineItem = adapter.getItemByPosition(position);
        startActivity(lineItem);
        // The message flag is cleared after the screen is started, and the list is redrawn so the
        // row no longer shows it.
        lineItem.setMessage(0);
        adapter.notifyDataSetChanged();
	}

    private void startActivity(TableLineItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", item.getTitle());
        // Any system notification for this function type is removed before the click is
        // dispatched.
        NoticeBarManager.instance().removeNotification(getActivity(), item.getFunType());
        switch (item.getFunType()) {
            case FunctionType.ORDER_FORM_CODE:
                bundle.putString("Title", item.getTitle());
                bundle.putString("UrlPath", item.getWebUrl());
                // The order page gets "function" true through a bundle, while the default branch
                // sends false through intent extras.
                bundle.putBoolean("function", true);
                IntentUtil.start_activity(getActivity(), WebActivity.class, bundle);
                break;
            case FunctionType.MY_ACCOUNT: // 我的账户
                IntentUtil.start_activity(getActivity(), MyAccountActivity.class);
                break;
            case FunctionType.MY_MORE_ACCOUNT: // 账号管理
                IntentUtil.start_activity(getActivity(), AccountManagerActivity.class);
                break;
            case FunctionType.MY_PICTURE:// 临时图册
                IntentUtil.start_activity(getActivity(), StudyPictureCacheActivity.class);
                break;
            case FunctionType.MY_FAVORITE:// 我的相册
                IntentUtil.start_activity(getActivity(), MyAlbumActivity.class);
                break;
            case FunctionType.MY_INVITE:// 邀请好友
                ShareUtil mShareUtil = new ShareUtil(getActivity());
                String logoUrl = AppConfigUtil.getAppLogoPath(getActivity());
                String content = AppConfigUtil.getInviteDesc(getActivity());
                String linkUrl = AppConfigUtil.getInviteUrl(getActivity());
                // The app name is formatted into the invite title. The share array is ordered
                // logo, title, description, link.
                String title = String.format(getString(R.string.invite_title), getString(R.string.app_name));
                mShareUtil.share(getString(R.string.invite_friend_str), new String[] { logoUrl, title, content, linkUrl });
                break;
            case FunctionType.MY_SETTING:// 设置
                // The settings screen is started for a result so that onActivityResult can act on
                // exit or language change.
                start_activity(SET_CODE, SetActivity.class);
                break;
            case FunctionType.MY_PERSON_INFO:// 个人信息
                IntentUtil.start_activity(getActivity(), MySelfActivity.class);
                break;
            // Any function type not listed opens its web URL in WebActivity.
            default:// 进入web进行处理
                Intent intent=new Intent(getActivity(), WebActivity.class);
                intent.putExtra("UrlPath", item.getWebUrl());
                intent.putExtra("Title", item.getTitle());
                intent.putExtra("function", false);
                startActivity(intent);
                break;
        }
    }

	/**
	 * Uses the fragment's startActivityForResult, so the result comes back to this fragment's
	 * onActivityResult.
	 */
	private void start_activity(int code, Class<?> clazz) {
		Intent intent = new Intent(getActivity(), clazz);
		startActivityForResult(intent, code);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(NoticeAction.CHANGE_ACCOUNT);
		filter.addAction(NoticeAction.UPDATE_USER_AVATAR);
		filter.addAction(NoticeAction.UPDATE_USER_NICKNAME);
		filter.addAction(NoticeAction.PUSH_MESSAGE);
		NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
	}

    /**
     * Each old group becomes a DIVIDER row followed by its items. A group of 3 gives DIVIDER, TOP,
     * MIDDLE, BOTTOM; a group of 1 gives DIVIDER, SINGLE; an empty group gives only a divider.
     */
    private List<TableLineItem> formatOldData(ArrayList<ArrayList<JxItem>> items){
        List<TableLineItem> newItemList=new ArrayList<>();
        for(ArrayList<JxItem> tempGroup:items){
            TableLineItem gap=new TableLineItem();
            gap.setItemType(TableLineItem.ItemType.DIVIDER);
            newItemList.add(gap);
            int groupSize=tempGroup.size();
            for(int i=0;i<groupSize;i++){
                JxItem tempItem=tempGroup.get(i);
                TableLineItem item=new TableLineItem();
                if(groupSize==1){
                    item.setGroupType(TableLineItem.GroupType.SINGLE);
                }else{
                    if(i==0){
                        item.setGroupType(TableLineItem.GroupType.TOP);
                    }else if(i==groupSize-1){
                        item.setGroupType(TableLineItem.GroupType.BOTTOM);
                    }else{
                        item.setGroupType(TableLineItem.GroupType.MIDDLE);
                    }
                }

                item.setIconUrl(tempItem.getImageURL());
                item.setFunType(tempItem.getType());
                item.setTitle(tempItem.getTitle());
                item.setWebUrl(tempItem.getUrl());
                item.setItemType(TableLineItem.ItemType.NORMAL);

                // The person-info row becomes an AVATAR row and takes its icon and title from the
                // current person instead of the cached values.
                if(tempItem.getType()==FunctionType.MY_PERSON_INFO){
                    item.setItemType(TableLineItem.ItemType.AVATAR);
                    item.setIconUrl(getPerson().getAvatar());
                    item.setTitle(getPerson().getNickName());
                }else if(tempItem.getType()==FunctionType.MY_ACCOUNT){
                    item.setSubTitle(getPerson().getUserName());
                }

                newItemList.add(item);
            }
        }
        return newItemList;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves a new list holding the adapter's rows at this moment, not the adapter's own list
        // object.
        List<TableLineItem> dataList=new ArrayList<>();
        dataList.addAll(adapter.getDataList());
        // Nothing is saved without a signed-in person, since the user name is the cache key.
        if (getPerson() != null) MainActivityCache.saveMeLocal(getActivity(), getPerson().getUserName(), dataList);
    }

	@Override
	public void onDestroy() {
		// Unregistered first so no notice reaches the adapter while the fragment is torn down.
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SET_CODE) {
            // On exit the app restarts at LogoActivity with first_start false, and the host
            // activity is finished.
            if(resultCode == EXIT_CODE){
				Bundle bundle = new Bundle();
				bundle.putBoolean("first_start", false);
				IntentUtil.start_activity(getActivity(), LogoActivity.class, bundle);
				getActivity().finish();
			} else if (resultCode == LANGUAGE_CODE) {
				// 重新打开当前页面以应用新语言
				getActivity().finish();
				// The host activity is finished, then started again with its own intent so that
				// its views are rebuilt in the new language.
				Intent intent = getActivity().getIntent();
				startActivity(intent);
			}
		}
	}

}
