package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.activity.more.model.AccountManagerAdapter;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.UserInfo;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.NonScrollableListView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class AccountManagerActivity extends BaseActivity {

	private static final int ADD_ACCOUNT = 101;
	
	private NonScrollableListView mListView;
	private AccountManagerAdapter mAdapter;
	private ArrayList<UserInfo> datas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_account_manager);
		
		mListView = (NonScrollableListView)findViewById(R.id.account_manager_listview);
		
		initTopBar();
		initListener();
	}
	
	private void initTopBar(){
		TopBar mTopBar = (TopBar)findViewById(R.id.account_manager_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {}
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
	}
	
	@Override
	protected void main() {
		datas = new ArrayList<UserInfo>();
		
		mAdapter = new AccountManagerAdapter(this,datas);
		
		mListView.setAdapter(mAdapter);
		
		loadLocalUser();
	}
	
	private void loadLocalUser(){
		datas.clear();
		LoginCache loginCache = new LoginCache(this);
		ArrayList<UserInfo> userList = loginCache.getAll();
		loginCache.close();
		for(UserInfo u : userList){
			if(!TextUtils.isEmpty(u.getPassword())){
				datas.add(u);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void initListener(){
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteAccountDialog(position);
				return true;
			}
			
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo mUserInfo = datas.get(position);
				if(!getPerson().getUserName().equals(mUserInfo.getUserName())){
					login(mUserInfo.getUserName(),mUserInfo.getPassword());
				}
			}
		});
		findViewById(R.id.add_account_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.startLogin(AccountManagerActivity.this, ADD_ACCOUNT, true);
			}
		});
	}
	
	private void deleteAccountDialog(final int position){
		final UserInfo userInfo = datas.get(position);
		
		if(!getPerson().getUserName().equals(userInfo.getUserName())){
			DialogUtil.showSimpleDialog(this, getString(R.string.del_account_str), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo mUserInfo = datas.get(position);
					datas.remove(position);
					mAdapter.notifyDataSetChanged();
					
					LoginCache loginCache = new LoginCache(AccountManagerActivity.this);
					loginCache.deleteUser(mUserInfo);
					loginCache.close();
				}
			});
		}
	}
	/**
	 * 帐号切换时使用
	 */
	private void login(String userName, String password) {
		showCustomDialog(getString(R.string.change_accounting_str));
		
		LoginHelper.requestLoginServer(application, userName, password, new LoginHelper.LoginListener() {
			@Override
			public void onSuccess(LoginModel loginModel) {
				removeCustomDialog();
				changeSuccess();
			}

			@Override
			public void onError(String error) {
				removeCustomDialog();
				Helper.toast(getApplicationContext(), error);
			}
		});
	}
	
	private void changeSuccess(){
		//切换帐号时要停止播放
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST"));
		
		NoticeManageCenter.getInstance().sendNotice(new Intent(NoticeAction.CHANGE_ACCOUNT));
		
		stopService(new Intent(this, VideoUploadService.class));

		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==ADD_ACCOUNT && resultCode==RESULT_OK){
			changeSuccess();
		}
	}

}
