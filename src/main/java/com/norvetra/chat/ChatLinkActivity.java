/*
 * Shows the signed-in user's contacts grouped by class and opens a chat when a contact is tapped.
 * onCreate reads the conversation type from the intent, opens the matching ChatCache and wires up
 * the list. Both main and the top bar's right button call requestLinkList, which refills groupList
 * from the server result and refreshes the adapter. The adapter reads the same ChatCache, so
 * notifying it in onResume redraws the new-message marks. parseLinkGroups is shared with
 * ChatLinkGroupActivity, so a change to it affects both screens.
 */
package com.norvetra.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatLinkAdapter;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.FunctionType;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 通讯录：按班级分组的联系人（GetTalkList_7_0.ashx，校长信箱为 GetMailTalkList.ashx），
 * 有新消息的联系人带标记，点击进入聊天。extras：Title，mailbox_principal（校长信箱时为18）
 */
public class ChatLinkActivity extends BaseActivity {
	private ExpandableListView listView;
	private View emptyView;
	/**
	 * Owned by this activity and handed to the adapter by reference. It is cleared and refilled in
	 * place, so the adapter sees the new data once notifyDataSetChanged runs.
	 */
	private ArrayList<LinkGroupItem> groupList = new ArrayList<LinkGroupItem>();
	private ChatLinkAdapter adapter;
	private ChatCache chatCache;
	/**
	 * Read from the mailbox_principal extra, defaulting to FunctionType.TeacherTalk. It chooses
	 * both the database name and the contact list URL that is requested.
	 */
	private int chatType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_link_layout);
		// A logged-out user ends here before chatCache and adapter are created, which is why
		// onResume and onDestroy check them for null.
		if (!isLogin()) {
			finish();
			return;
		}
		chatType = getIntent().getIntExtra("mailbox_principal", FunctionType.TeacherTalk);
		// The database name is built from the conversation type and the current user's id.
		chatCache = new ChatCache(this, Helper.formatDatabaseName(chatType, getPerson().getId()));

		TopBar topBar = (TopBar) findViewById(R.id.chat_link_topbar);
		topBar.setTitle(getIntent().getStringExtra("Title"));
		topBar.setRightBtnText(getString(R.string.chat_refresh));
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}

			@Override
			public void rightBtnClick() {
				requestLinkList();
			}
		});

		emptyView = findViewById(R.id.empty_view);
		listView = (ExpandableListView) findViewById(R.id.chat_link_list_view);
		adapter = new ChatLinkAdapter(this, groupList, chatCache, getPerson().getId());
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning true marks the child click as handled.
				openChat(groupList.get(groupPosition).getLinkList().get(childPosition));
				return true;
			}
		});
		// Stays hidden until a response is accepted, so the empty view does not show while the
		// list is still loading.
		emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void main() {
		requestLinkList();
	}

	/**
	 * 从聊天返回后刷新新消息标记
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void openChat(LinkItem linkItem) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("FriendItem", linkItem);
		bundle.putBoolean("Group", false);
		// Passes on the same conversation type this list was loaded for.
		bundle.putInt("mailbox_principal", chatType);
		bundle.putString("Title", linkItem.getUserName());
		IntentUtil.start_activity(this, ChatActivity.class, bundle);
	}

	private void requestLinkList() {
		showCustomDialog();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		// Only FunctionType.PrincipalMailbox switches to the mailbox list; every other type uses
		// LINK_LIST.
		String url = chatType == FunctionType.PrincipalMailbox ? BaseURL.LINK_LIST_MAIL : BaseURL.LINK_LIST;
		IhimeeClient.get(this, url, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				// The list is replaced only when ParseJSON.baseModel accepts the response;
				// otherwise the previous groups stay on screen.
				if (ParseJSON.baseModel(ChatLinkActivity.this, model)) {
					groupList.clear();
					groupList.addAll(parseLinkGroups(jsonObject.optJSONArray("Result")));
					adapter.notifyDataSetChanged();
					// The empty view shows only when there are no groups at all; a group with no
					// contacts still counts as a group.
					emptyView.setVisibility(groupList.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(ChatLinkActivity.this, errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}

	/**
	 * [{"Id","ClassName","LinkList":[{"UserId","UserName","Avatar","Content","FileType","Date","LastId","ChatStyle"}]}]
	 */
	static ArrayList<LinkGroupItem> parseLinkGroups(JSONArray array) {
		ArrayList<LinkGroupItem> list = new ArrayList<LinkGroupItem>();
		// A missing Result array gives an empty list, and each group keeps its position from the
		// array.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject groupJson = array.optJSONObject(i);
			LinkGroupItem group = new LinkGroupItem();
			group.setId(groupJson.optString("Id"));
			group.setClassName(groupJson.optString("ClassName"));
			JSONArray linkArray = groupJson.optJSONArray("LinkList");
			for (int j = 0; linkArray != null && j < linkArray.length(); j++) {
				JSONObject linkJson = linkArray.optJSONObject(j);
				LinkItem link = new LinkItem();
				link.setUserId(linkJson.optString("UserId"));
				link.setUserName(linkJson.optString("UserName"));
				link.setAvatar(linkJson.optString("Avatar"));
				link.setContent(linkJson.optString("Content"));
				link.setFileType(linkJson.optInt("FileType"));
				link.setDate(linkJson.optString("Date"));
				link.setLastId(linkJson.optInt("LastId"));
				// A missing ChatStyle falls back to ChatStyle.CHAT_ALL. Other missing numeric
				// fields become 0 through optInt, and missing strings become an empty string
				// through optString.
				link.setChatStyle(linkJson.optInt("ChatStyle", ChatStyle.CHAT_ALL.value));
				// Contacts with an empty UserId are dropped, but their group is still added. For
				// example, a class whose two links both lack a UserId shows up as a group with no
				// children.
				if (!TextUtils.isEmpty(link.getUserId())) {
					group.getLinkList().add(link);
				}
			}
			list.add(group);
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (chatCache != null) {
			chatCache.close();
		}
	}
}
