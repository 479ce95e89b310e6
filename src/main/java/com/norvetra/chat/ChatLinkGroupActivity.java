/*
 * Lets the user pick classes or single contacts and forward a picture book to them as a chat
 * message. startSharePicture puts the PictureBundle in the intent, and onCreate closes the screen
 * without it. main loads the contacts through ChatLinkActivity.parseLinkGroups. The adapter holds
 * the selected group and link ids and calls back into onGroupSelect and onChildSelect, which keep
 * a class checked exactly when all of its contacts are checked. The send button posts both id
 * lists with the book fields and closes the screen once the response is accepted.
 */
package com.norvetra.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.norvetra.activity.study.model.PictureBundle;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatLinkGroupAdapter;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 把绘本分享给班级或联系人：从通讯录中勾选班级（整班）或个人，发送后由 ForwardChat.ashx 转发为绘本消息
 */
public class ChatLinkGroupActivity extends BaseActivity implements ChatLinkGroupAdapter.LinkGroupListener {
	/**
	 * Extra key used by both startSharePicture and onCreate; the bundle only arrives if the two
	 * match.
	 */
	private static final String PICTURE_BUNDLE = "PictureBundle";

	private ArrayList<LinkGroupItem> groupList = new ArrayList<LinkGroupItem>();
	private ChatLinkGroupAdapter adapter;
	private PictureBundle pictureBundle;

	public static void startSharePicture(Activity activity, PictureBundle pictureBundle) {
		Intent intent = new Intent(activity, ChatLinkGroupActivity.class);
		intent.putExtra(PICTURE_BUNDLE, pictureBundle);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_link_group_layout);
		pictureBundle = getIntent().getParcelableExtra(PICTURE_BUNDLE);
		if (pictureBundle == null || !isLogin()) {
			finish();
			return;
		}
		TopBar topBar = (TopBar) findViewById(R.id.chat_link_group_topbar);
		topBar.setTitle(getString(R.string.chat_share_title));
		topBar.setRightBtnText(getString(R.string.jx_chat_send));
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}

			@Override
			public void rightBtnClick() {
				requestForward();
			}
		});
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.chat_link_group_list_view);
		// The activity is passed in as the LinkGroupListener, so selection taps in the adapter
		// come back to onGroupSelect and onChildSelect.
		adapter = new ChatLinkGroupAdapter(this, groupList, this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void main() {
		requestLinkList();
	}

	private void requestLinkList() {
		showCustomDialog();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		// Always requests the plain contact list URL, unlike ChatLinkActivity, which switches to
		// the mailbox list for the principal mailbox.
		IhimeeClient.get(this, BaseURL.LINK_LIST, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				if (ParseJSON.baseModel(ChatLinkGroupActivity.this, model)) {
					groupList.clear();
					groupList.addAll(ChatLinkActivity.parseLinkGroups(jsonObject.optJSONArray("Result")));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(ChatLinkGroupActivity.this, errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}

	/**
	 * 选中班级即选中班里所有人，取消则全部取消
	 */
	@Override
	public void onGroupSelect(int groupPosition) {
		LinkGroupItem group = groupList.get(groupPosition);
		// The new state is the opposite of the class's current state, and it is then applied to
		// every contact in the class. For example, with 1 of 3 contacts checked and the class
		// unchecked, tapping the class checks all 3 and the class itself.
		boolean select = !adapter.groupChecked(group);
		if (select) {
			adapter.addGroupId(group);
		} else {
			adapter.removeGroupId(group);
		}
		for (LinkItem link : group.getLinkList()) {
			if (select) {
				adapter.addLinkId(link);
			} else {
				adapter.removeLinkId(link);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 班里所有人都选中时班级也算选中
	 */
	@Override
	public void onChildSelect(int groupPosition, int childPosition) {
		LinkGroupItem group = groupList.get(groupPosition);
		LinkItem link = group.getLinkList().get(childPosition);
		if (adapter.linkChecked(link)) {
			adapter.removeLinkId(link);
		} else {
			adapter.addLinkId(link);
		}
		boolean allChecked = true;
		for (LinkItem item : group.getLinkList()) {
			// Turns false as soon as any contact is unchecked. For example, with 2 of 3 checked,
			// checking the third turns the class on, and unchecking any one turns it off again.
			allChecked = allChecked && adapter.linkChecked(item);
		}
		if (allChecked) {
			adapter.addGroupId(group);
		} else {
			adapter.removeGroupId(group);
		}
		adapter.notifyDataSetChanged();
	}

	private void requestForward() {
		// Nothing is sent while both lists are empty. A class checked through onGroupSelect, or by
		// checking all of its members, also has every member in the link list.
		if (adapter.getGroupIdList().isEmpty() && adapter.getLinkIdList().isEmpty()) {
			Helper.toast(this, getString(R.string.chat_share_empty));
			return;
		}
		showCustomDialog();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		// Ids are sent as comma-separated strings; for example, class ids 12 and 15 become
		// "12,15", and an empty list gives an empty string.
		params.put("GroupIds", TextUtils.join(",", adapter.getGroupIdList()));
		params.put("UserIds", TextUtils.join(",", adapter.getLinkIdList()));
		params.put("FileType", ChatFileType.CHAT_PICTURE_BOOK.value);
		params.put("Content", pictureBundle.getName());
		params.put("BookId", pictureBundle.getResID());
		params.put("Path", pictureBundle.getShareUrl());
		params.put("SmallImage", pictureBundle.getCoverURL());
		IhimeeClient.post(this, BaseURL.CHAT_FORWARD_DATA, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				if (ParseJSON.baseModel(ChatLinkGroupActivity.this, model)) {
					Helper.toast(ChatLinkGroupActivity.this, getString(R.string.chat_share_success));
					// Only an accepted response closes the screen; otherwise the selection stays
					// in place and send can be pressed again.
					finish();
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(ChatLinkGroupActivity.this, errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}
}
