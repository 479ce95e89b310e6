/*
 * Feed screen for one class at a time: it shows cached posts first, then loads pages from the
 * server, and lets the user switch class, publish, like, comment by text or voice, reply and
 * delete. main registers the upload receiver, marks local unsent posts as failed when the upload
 * service is not running, and opens the first class. changeClass and requestDynamicList then
 * refill dynamicList, and each loaded page is saved back to FriendCache. DynamicAdapter shows
 * unSendList, local posts with negative IDs, ahead of dynamicList and uses failedIds to label each
 * local post as sending or failed. The comment bar's target, held in commentDynamic and
 * replyComment, is shared by the text send button, the voice recorder callback and requestComment.
 */
package com.norvetra.friendcircle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.base.model.ClassItem;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicComment;
import com.norvetra.friendcircle.model.DynamicImageAdapter;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicMessage;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.friendcircle.model.NewMessageAdapter;
import com.norvetra.homework.CommentUtil;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.priview.BaseBrowseActivity;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.norvetra.util.expression.EmojiUtil;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.view.CustomHeaderView;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 班级圈：当前班级的动态（get_class_trends_list_page.ashx，分页），头部为封面、头像和新消息提醒。
 * 本地未发送成功的动态排在最前，可重发或删除；动态可点赞、文字或语音评论、回复，自己的动态和评论可删除
 */
@RuntimePermissions
public class WndGroupDynamic extends BaseFragment implements CommentUtil.ICommentListener {
	/**
	 * Request codes that onActivityResult uses to tell a finished publish apart from a chosen
	 * cover photo.
	 */
	private static final int PUBLISH_DYNAMIC = 20;
	private static final int SELECT_COVER = 21;
	/**
	 * Used for the request size, for the cached first page shown on class change and for the
	 * footer check: a page shorter than this hides the load-more footer.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * 语音评论最长60秒
	 */
	private static final int VOICE_MAX_TIME = 60 * 1000;

	private CustomRefreshLayout refreshLayout;
	private ListView listView;
	private CustomHeaderView headerView;
	private TextView footerView;
	private TextView classView;
	private View commentBar;
	private EditText commentEdit;
	private TextView voiceBtn;

	/**
	 * Copy of the logged-in person's classes, filled once in main; its order matches the class
	 * picker.
	 */
	private ArrayList<ClassItem> classList = new ArrayList<ClassItem>();
	/**
	 * Null until a class exists; publish, requestDynamicList and the cover upload check it.
	 */
	private ClassItem currentClass;
	/**
	 * Local posts of the current class that are not on the server yet; their IDs are negative,
	 * which is how delete and the adapter tell them apart.
	 */
	private ArrayList<DynamicItem> unSendList = new ArrayList<DynamicItem>();
	/**
	 * Server posts of the current class; the list grows page by page and is cleared when page 1
	 * arrives or the class changes.
	 */
	private ArrayList<DynamicItem> dynamicList = new ArrayList<DynamicItem>();
	/**
	 * New-message notices from the latest page 1 response; the list is emptied once they are shown
	 * in the dialog.
	 */
	private ArrayList<DynamicMessage> messageList = new ArrayList<DynamicMessage>();
	/**
	 * 上传失败的本地动态ID，其余未发送的动态正在上传
	 */
	private Set<Integer> failedIds = new HashSet<Integer>();
	private DynamicAdapter adapter;
	/**
	 * Last page that loaded successfully; the footer asks for the page after it.
	 */
	private int pageIndex = 1;
	/**
	 * True while a list request runs; it blocks only requests for later pages.
	 */
	private boolean loading = false;

	/**
	 * Post that the open comment bar writes to; it is null while the bar is closed, and
	 * requestComment then does nothing.
	 */
	private DynamicItem commentDynamic;
	/**
	 * Comment being replied to, or null for a plain comment; its author's ID is sent as
	 * ReplyUserId.
	 */
	private DynamicComment replyComment;
	/**
	 * Mirrors the voice button state and is set only through resetVoiceBtn.
	 */
	private boolean recording = false;
	/**
	 * Lets onDestroy skip unregistering when main never ran.
	 */
	private boolean receiverRegistered = false;

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.wnd_group_dynamic, container, false);
		classView = (TextView) mView.findViewById(R.id.class_switch_view);
		refreshLayout = (CustomRefreshLayout) mView.findViewById(R.id.refresh_layout);
		listView = (ListView) mView.findViewById(R.id.dynamic_list_view);
		commentBar = mView.findViewById(R.id.comment_bar);
		commentEdit = (EditText) mView.findViewById(R.id.comment_edit);
		voiceBtn = (TextView) mView.findViewById(R.id.comment_voice_btn);

		headerView = new CustomHeaderView(getActivity());
		// The new-message strip stays hidden until a page 1 response carries messages.
		headerView.removeNewMessage();
		headerView.setOnImageClickListener(new CustomHeaderView.OnImageClickListener() {
			@Override
			public void onCoverClick(View view) {
				Intent intent = new Intent(getActivity(), SelectPhotoActivity.class);
				intent.putExtra(SelectPhotoActivity.MAX_NUMBER, 1);
				// Only one photo may be picked; the result comes back under SELECT_COVER.
				startActivityForResult(intent, SELECT_COVER);
			}

			@Override
			public void onHeadClick(View view) {
				// The avatar opens the image viewer as a one-item list.
				browseImages(singleImage(getPerson().getAvatar()), 0);
			}

			@Override
			public void onNewMsgClick(View view) {
				showNewMessages();
			}
		});
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		listView.addHeaderView(headerView);
		footerView = (TextView) inflater.inflate(R.layout.dynamic_list_footer, listView, false);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the page after the last successful one; taps made while a request is
				// loading are ignored by requestDynamicList.
				requestDynamicList(pageIndex + 1);
			}
		});
		listView.addFooterView(footerView);
		// The footer stays hidden until a full page suggests that more may exist.
		footerView.setVisibility(View.GONE);
		adapter = new DynamicAdapter();
		listView.setAdapter(adapter);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh always reloads from page 1, even while a paging request is
				// running.
				requestDynamicList(1);
			}
		});
		classView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectClass();
			}
		});
		mView.findViewById(R.id.comment_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTextComment();
			}
		});
		voiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button starts and stops recording: stop ends a running recording, and
				// otherwise the generated dispatcher checks the microphone permission and calls
				// microphonePermission once it is granted.
				if (recording) {
					AudioRecord.getInstance().stop();
				} else {
					WndGroupDynamicPermissionsDispatcher.microphonePermissionWithCheck(WndGroupDynamic.this);
				}
			}
		});
		// The comment bar appears only through openCommentBar.
		commentBar.setVisibility(View.GONE);
	}

	@Override
	protected void main() {
		IntentFilter filter = new IntentFilter(VideoUploadService.UPLOAD_DYNAMIC_SUCCESS);
		filter.addAction(VideoUploadService.UPLOAD_DYNAMIC_FAILED);
		// Registered before the no-class return, so the receiver is active whenever main has run.
		getActivity().registerReceiver(uploadReceiver, filter);
		receiverRegistered = true;

		classList.addAll(getPerson().getClassList());
		headerView.setInfo(getPerson().getNickName(), getPerson().getAvatar());
		// Without classes, currentClass stays null, so publishing and list requests do nothing.
		if (classList.isEmpty()) {
			classView.setText(R.string.dynamic_no_class);
			return;
		}
		// 打开时不在上传中的本地动态都算发送失败
		if (!Helper.isServiceRunning(getActivity(), VideoUploadService.class)) {
			// Every class is scanned, so posts pending in other classes are also marked before the
			// user switches to them.
			FriendCache cache = new FriendCache(getActivity(), getPersonID());
			for (ClassItem classItem : classList) {
				for (DynamicItem item : cache.queryUnSendDynamic(classItem.getId())) {
					failedIds.add(item.getDynamicID());
				}
			}
			cache.close();
		}
		// The first class is the default; changeClass shows its cached posts and requests page 1.
		changeClass(classList.get(0));
	}

	private void changeClass(ClassItem classItem) {
		currentClass = classItem;
		// The switch hint is shown only when there is more than one class, matching selectClass,
		// which does nothing otherwise.
		classView.setText(classList.size() > 1 ? getString(R.string.dynamic_switch_class, classItem.getName())
				: classItem.getName());
		dynamicList.clear();
		// 先显示缓存的动态，再向服务器请求
		FriendCache cache = new FriendCache(getActivity(), getPersonID());
		// The cached first page of the new class is shown right away and is replaced when page 1
		// comes back from the server.
		dynamicList.addAll(cache.queryDynamicList(classItem.getId(), 1, PAGE_SIZE));
		cache.close();
		// loadUnSend also notifies the adapter, so the cached posts appear before the request
		// finishes.
		loadUnSend();
		requestDynamicList(1);
	}

	private void selectClass() {
		if (classList.size() > 1) {
			String[] names = new String[classList.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = classList.get(i).getName();
			}
			// Dialog positions map directly onto classList indexes because names was built in the
			// same order.
			DialogUtil.showListDialog(getActivity(), "", names, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					changeClass(classList.get(position));
				}
			});
		}
	}

	private void loadUnSend() {
		unSendList.clear();
		FriendCache cache = new FriendCache(getActivity(), getPersonID());
		// Reread from the cache each time, so the list matches what is stored at this moment.
		unSendList.addAll(cache.queryUnSendDynamic(currentClass.getId()));
		cache.close();
		for (DynamicItem item : unSendList) {
			// Local posts are the user's own, so they take the logged-in person's name and avatar.
			item.setNickName(getPerson().getNickName());
			item.setUserHeadURL(getPerson().getAvatar());
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 发布入口（由宿主界面的按钮调用）：文字图片或视频
	 */
	public void publish() {
		if (currentClass == null) {
			Helper.toast(getActivity(), getString(R.string.dynamic_no_class));
			return;
		}
		String[] items = getResources().getStringArray(R.array.dynamic_publish_type);
		DialogUtil.showListDialog(getActivity(), "", items, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),
						position == 0 ? WndGroupDynamicTextEditor.class : WndGroupDynamicVideoEditor.class);
				// Both editors receive the class under the text editor's extra keys.
				intent.putExtra(WndGroupDynamicTextEditor.CLASS_ID, currentClass.getId());
				intent.putExtra(WndGroupDynamicTextEditor.CLASS_NAME, currentClass.getName());
				startActivityForResult(intent, PUBLISH_DYNAMIC);
			}
		});
	}

	/**
	 * ================================ 动态列表 ================================
	 */

	private void requestDynamicList(final int page) {
		// 翻页时不重复请求；刷新总是请求
		if (currentClass == null || (loading && page > 1)) {
			// Stops the swipe spinner, which may have started this call.
			refreshLayout.setRefreshing(false);
			return;
		}
		loading = true;
		// Captured so a response can be matched against the class that is shown when it arrives.
		final String classId = currentClass.getId();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("ClassId", classId);
		params.put("PageIndex", page);
		params.put("PageSize", PAGE_SIZE);
		IhimeeClient.get(getActivity(), BaseURL.DYNAMIC_LIST_BY_CLASSID, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				// 切换班级后，之前班级的结果不再显示
				if (classId.equals(currentClass.getId())) {
					dynamicListHttpSuccess(page, jsonObject);
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(getActivity(), errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Clears the paging guard and stops the spinner after success or failure.
				loading = false;
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private void dynamicListHttpSuccess(int page, JSONObject jsonObject) {
		BaseModel model = ParseJSON.baseValidate(jsonObject);
		JSONObject result = jsonObject.optJSONObject("Result");
		// Stops if the fragment was detached, the server reported an error or Result is missing;
		// pageIndex then keeps its old value, so the footer retries the same page.
		if (getActivity() == null || !ParseJSON.baseModel(getActivity(), model) || result == null) {
			return;
		}
		pageIndex = page;
		JSONArray array = result.optJSONArray("List");
		// Page 1 replaces everything: the cached posts shown on class change, the cover and the
		// message notices.
		if (page == 1) {
			dynamicList.clear();
			headerView.setCoverImageURL(result.optString("CoverUrl"));
			messageList.clear();
			JSONArray msgArray = result.optJSONArray("MessageList");
			for (int i = 0; msgArray != null && i < msgArray.length(); i++) {
				messageList.add(parseMessage(msgArray.optJSONObject(i)));
			}
			if (messageList.isEmpty()) {
				headerView.removeNewMessage();
			} else {
				// The notice shows the first message's head image and the message count.
				headerView.addNewMessage(messageList.get(0).getHeadImage(),
						getString(R.string.dynamic_new_message, messageList.size()));
			}
		}
		// Largest post ID in this page, e.g. IDs 57, 61 and 59 give 61; an empty page leaves 0.
		int maxId = 0;
		ArrayList<DynamicItem> pageList = new ArrayList<DynamicItem>();
		for (int i = 0; array != null && i < array.length(); i++) {
			DynamicItem item = parseDynamic(array.optJSONObject(i));
			maxId = Math.max(maxId, item.getDynamicID());
			pageList.add(item);
		}
		dynamicList.addAll(pageList);
		FriendCache cache = new FriendCache(getActivity(), getPersonID());
		// Only this page's posts are saved to the cache.
		cache.saveDynamicList(pageList);
		cache.close();
		LastIDCache.setLastByDynamic(getActivity(), getPersonID(), maxId);
		// More posts may exist only after a full page: 10 items show the footer, while 7 items or
		// a missing List hide it.
		footerView.setVisibility(array != null && array.length() >= PAGE_SIZE ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private DynamicItem parseDynamic(JSONObject json) {
		DynamicItem item = new DynamicItem();
		// The opt getters read missing numbers as 0 and missing strings as empty text.
		item.setDynamicID(json.optInt("Id"));
		item.setUserID(json.optInt("UserId"));
		item.setNickName(json.optString("NickName"));
		item.setUserHeadURL(json.optString("HeadImg"));
		item.setContent(json.optString("Content"));
		item.setType(json.optInt("Type"));
		item.setCreateTime(json.optString("CreateTime"));
		item.setShareUrl(json.optString("ShareUrl"));
		// Tagged with the class the list was requested for; onSuccess only gets here when that
		// class is still currentClass.
		item.setVisibleRange(currentClass.getId());
		JSONArray imageArray = json.optJSONArray("ImageList");
		for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
			JSONObject imageJson = imageArray.optJSONObject(i);
			BaseImage image = new BaseImage();
			// Either image URL may be empty; bindImages falls back to the big one for thumbnails.
			image.setSmallImage(imageJson.optString("SmallImage"));
			image.setBigImage(imageJson.optString("BigImage"));
			item.getImagesURL().add(image);
		}
		JSONObject videoJson = json.optJSONObject("Video");
		// A post without a Video object keeps a null video, which makes the adapter hide the video
		// area.
		if (videoJson != null) {
			DynamicVideo video = new DynamicVideo();
			video.setPath(videoJson.optString("Path"));
			video.setThumbPath(videoJson.optString("ThumbPath"));
			video.setDuration(videoJson.optString("Duration"));
			item.setVideoItem(video);
		}
		JSONArray commentArray = json.optJSONArray("CommentList");
		for (int i = 0; commentArray != null && i < commentArray.length(); i++) {
			// Comments include likes; their Type field tells the kinds apart.
			item.getComments().add(parseComment(commentArray.optJSONObject(i)));
		}
		return item;
	}

	/**
	 * Shared by the list parser and by requestComment, which parses the single comment returned in
	 * Result.
	 */
	private DynamicComment parseComment(JSONObject json) {
		DynamicComment comment = new DynamicComment();
		comment.setCommentID(json.optInt("Id"));
		comment.setUserID(json.optInt("UserId"));
		comment.setNickName(json.optString("NickName"));
		comment.setType(json.optInt("Type"));
		comment.setContent(json.optString("Content"));
		comment.setVoiceURL(json.optString("VoiceUrl"));
		comment.setVoiceDuration(json.optString("VoiceDuration"));
		// Reads as 0 when the field is absent.
		comment.setReplyUserId(json.optInt("ReplyUserId"));
		comment.setReplyUserName(json.optString("ReplyUserName"));
		return comment;
	}

	private DynamicMessage parseMessage(JSONObject json) {
		DynamicMessage message = new DynamicMessage();
		message.setMsgType(json.optInt("MsgType"));
		message.setType(json.optInt("Type"));
		message.setDesc(json.optString("Desc"));
		message.setPhotoPath(json.optString("PhotoPath"));
		message.setHeadImage(json.optString("HeadImage"));
		message.setNickName(json.optString("NickName"));
		message.setTime(json.optString("Time"));
		message.setContent(json.optString("Content"));
		message.setVoiceDuration(json.optString("VoiceDuration"));
		message.setVoicePath(json.optString("VoicePath"));
		return message;
	}

	private void showNewMessages() {
		ListView messageView = new ListView(getActivity());
		// The adapter gets a copy because messageList is cleared just below while the dialog is
		// still open.
		messageView.setAdapter(new NewMessageAdapter(getActivity(), new ArrayList<DynamicMessage>(messageList)));
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dynamic_message_title).setView(messageView)
				.setPositiveButton(R.string.dynamic_message_close, null).show();
		// Messages count as read once the dialog is shown, so the header notice goes away.
		messageList.clear();
		headerView.removeNewMessage();
	}

	/**
	 * ================================ 动态操作 ================================
	 */

	private void deleteDynamic(final DynamicItem item) {
		DialogUtil.showSureDialog(getActivity(), getString(R.string.dynamic_delete_sure), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				// A negative ID marks a local post: only the cache entry and the failed mark are
				// cleared, and no request is sent.
				if (item.getDynamicID() < 0) {
					FriendCache cache = new FriendCache(getActivity(), getPersonID());
					cache.deleteDynamic(item.getDynamicID());
					cache.close();
					failedIds.remove(item.getDynamicID());
					loadUnSend();
				} else {
					// Server posts are removed locally only after the server confirms.
					requestDeleteDynamic(item);
				}
			}

			@Override
			public void onClearClick() {
			}
		});
	}

	private void requestDeleteDynamic(final DynamicItem item) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("TrendsId", item.getDynamicID());
		IhimeeClient.post(getActivity(), BaseURL.DYNAMIC_DELETE, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				// The cache and the list change only when the server accepts the delete; a failure
				// just shows the error.
				if (ParseJSON.baseModel(getActivity(), ParseJSON.baseValidate(jsonObject))) {
					FriendCache cache = new FriendCache(getActivity(), getPersonID());
					cache.deleteDynamic(item.getDynamicID());
					cache.close();
					dynamicList.remove(item);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(getActivity(), errorResponse);
			}
		});
	}

	/**
	 * 重新上传失败的本地动态
	 */
	private void resendDynamic(DynamicItem item) {
		// The failed mark is removed first, so the row switches to the sending label once the
		// adapter refreshes.
		failedIds.remove(item.getDynamicID());
		Intent intent = new Intent(getActivity(), VideoUploadService.class);
		// The whole item goes to the upload service under the dynamic_id key, with the class name
		// as its title.
		intent.putExtra("dynamic_id", item);
		intent.putExtra("DynamicTitle", currentClass.getName());
		getActivity().startService(intent);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Both actions it receives are registered in main; any action other than success is treated as
	 * a failure.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (VideoUploadService.UPLOAD_DYNAMIC_SUCCESS.equals(intent.getAction())) {
				// After an upload the local list is reread and page 1 is reloaded, so the server
				// copy appears.
				loadUnSend();
				requestDynamicList(1);
			} else {
				// Marks the reported ID as failed; a missing extra gives 0.
				failedIds.add(intent.getIntExtra("dynamic_id", 0));
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * ================================ 评论 ================================
	 */

	private void openCommentBar(DynamicItem dynamic, DynamicComment reply) {
		commentDynamic = dynamic;
		replyComment = reply;
		// Each opening starts with empty text, and the hint names the person being replied to.
		commentEdit.setText("");
		commentEdit.setHint(reply == null ? getString(R.string.dynamic_comment_hint)
				: getString(R.string.dynamic_reply_hint, reply.getNickName()));
		commentBar.setVisibility(View.VISIBLE);
		commentEdit.requestFocus();
	}

	private void closeCommentBar() {
		// Clearing the target makes later text sends and voice results do nothing.
		commentDynamic = null;
		replyComment = null;
		commentBar.setVisibility(View.GONE);
		Helper.hideInputMethod(getActivity());
	}

	private void sendTextComment() {
		// The text is trimmed, so whitespace-only input counts as empty.
		String content = commentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Helper.toast(getActivity(), getString(R.string.jx_context_empty));
			return;
		}
		// Uses whatever replyComment the bar was opened with.
		requestComment(commentDynamic, CommentType.TEXT.type, content, null, 0);
	}

	/**
	 * 点赞、文字和语音评论都通过 trends_comment.ashx；返回新评论加到动态下
	 */
	private void requestComment(final DynamicItem dynamic, int type, String content, String voicePath, int voiceDuration) {
		if (dynamic == null) {
			return;
		}
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("TrendsId", dynamic.getDynamicID());
		params.put("Type", type);
		params.put("Content", content);
		// 0 means no reply; praise clears replyComment first, so a like never carries one.
		params.put("ReplyUserId", replyComment == null ? 0 : replyComment.getUserID());
		if (type == CommentType.VOICE.type) {
			try {
				// The recorded file must exist; if it does not, nothing is sent and no dialog is
				// shown.
				params.put("VoiceFile", new File(voicePath));
				params.put("VoiceDuration", voiceDuration);
			} catch (FileNotFoundException e) {
				Helper.toast(getActivity(), getString(R.string.dynamic_voice_lost));
				return;
			}
		}
		// The dialog is shown only after the params are ready, so the early returns above never
		// leave one open.
		showCustomDialog();
		IhimeeClient.post(getActivity(), BaseURL.COMMENT_ADD, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				JSONObject result = jsonObject.optJSONObject("Result");
				if (ParseJSON.baseModel(getActivity(), ParseJSON.baseValidate(jsonObject)) && result != null) {
					// Adds to the post captured at call time, not commentDynamic, which may have
					// changed in the meantime.
					dynamic.getComments().add(parseComment(result));
					// Closes the bar after every success, including a like.
					closeCommentBar();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(getActivity(), errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}

	private void praise(DynamicItem dynamic) {
		// The person ID is parsed to an int so it can be compared with comment user IDs.
		int myId = Integer.valueOf(getPersonID());
		for (DynamicComment comment : dynamic.getComments()) {
			// A like by the same user already in the list stops a duplicate request.
			if (comment.getType() == CommentType.PRAISE.type && comment.getUserID() == myId) {
				Helper.toast(getActivity(), getString(R.string.dynamic_praised));
				return;
			}
		}
		replyComment = null;
		requestComment(dynamic, CommentType.PRAISE.type, getString(R.string.dynamic_praise_content), null, 0);
	}

	/**
	 * Searches only server posts, since local posts have no comment buttons; it returns null when
	 * the comment is no longer in the list, e.g. after a refresh.
	 */
	private DynamicItem findDynamic(DynamicComment comment) {
		for (DynamicItem item : dynamicList) {
			if (item.getComments().contains(comment)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 点击别人的评论：回复他
	 */
	@Override
	public void onComment(DynamicComment comment) {
		// The tapped comment becomes replyComment, so its author's ID is sent as ReplyUserId.
		DynamicItem dynamic = findDynamic(comment);
		if (dynamic != null) {
			openCommentBar(dynamic, comment);
		}
	}

	/**
	 * 长按自己的评论：删除
	 */
	@Override
	public void onCommentOnLongClick(final DynamicComment comment) {
		final DynamicItem dynamic = findDynamic(comment);
		// Only comments whose author ID equals the logged-in person's ID can be deleted.
		if (dynamic == null || comment.getUserID() != Integer.valueOf(getPersonID())) {
			return;
		}
		DialogUtil.showSureDialog(getActivity(), getString(R.string.dynamic_comment_delete_sure), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				requestDeleteComment(dynamic, comment);
			}

			@Override
			public void onClearClick() {
			}
		});
	}

	private void requestDeleteComment(final DynamicItem dynamic, final DynamicComment comment) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("CommentId", comment.getCommentID());
		IhimeeClient.post(getActivity(), BaseURL.COMMENT_DELETE, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				// The comment leaves the list only after the server accepts the delete.
				if (ParseJSON.baseModel(getActivity(), ParseJSON.baseValidate(jsonObject))) {
					dynamic.getComments().remove(comment);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(getActivity(), errorResponse);
			}
		});
	}

	/**
	 * ================================ 语音评论录音 ================================
	 */

	@NeedsPermission(Manifest.permission.RECORD_AUDIO)
	void microphonePermission() {
		// Reached only after the permission is granted, through the generated dispatcher.
		AudioRecord.getInstance().start(recordCallBack, VOICE_MAX_TIME);
	}

	@OnShowRationale(Manifest.permission.RECORD_AUDIO)
	void microphonePermissionTips(final PermissionRequest request) {
		PermissionUtil.showPermissionDialog(getActivity(), getString(R.string.permission_record), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				// proceed shows the system prompt; cancel leads to the denied handler.
				request.proceed();
			}

			@Override
			public void onClearClick() {
				request.cancel();
			}
		});
	}

	@OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
	void microphonePermissionDenied() {
		Helper.toast(getActivity(), getString(R.string.permission_record));
	}

	@OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
	void microphonePermissionNeverDenied() {
		PermissionUtil.showPermissionDialog(getActivity(), getString(R.string.permission_record), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				// The permission can only be granted from the app settings at this point.
				PermissionUtil.openPermissionSettings(getActivity());
			}

			@Override
			public void onClearClick() {
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so that the annotated methods above are called.
		WndGroupDynamicPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	private void resetVoiceBtn(boolean isRecording) {
		// Keeps the flag and the label together; the voice button click reads the flag to choose
		// between stop and start.
		recording = isRecording;
		voiceBtn.setText(isRecording ? R.string.dynamic_voice_stop : R.string.dynamic_voice_start);
	}

	private AudioRecord.AudioRecordCallBack recordCallBack = new AudioRecord.AudioRecordCallBack() {
		@Override
		public void success(String filePath, int time) {
			resetVoiceBtn(false);
			// Converts milliseconds to seconds, rounding half up with a floor of 1 second: 1499
			// gives 1, 1500 gives 2 and 300 gives 1. If the bar was closed meanwhile,
			// commentDynamic is null and nothing is sent.
			requestComment(commentDynamic, CommentType.VOICE.type, "", filePath, Math.max(1, (time + 500) / 1000));
		}

		@Override
		public void start() {
			// Stops any voice that is playing before recording begins.
			VoicePlayerManager.getInstance().stop();
			resetVoiceBtn(true);
		}

		@Override
		public void progress(int time) {
			// Shows whole seconds, e.g. 12750 ms shows 12.
			voiceBtn.setText(getString(R.string.dynamic_voice_recording, time / 1000));
		}

		@Override
		public void error(String errorStr) {
			resetVoiceBtn(false);
			Helper.toast(getActivity(), errorStr);
		}

		@Override
		public void micSize(int size) {
			// 只显示录音时长，不显示音量
		}

		@Override
		public void permissionError() {
			resetVoiceBtn(false);
			Helper.toast(getActivity(), getString(R.string.permission_record));
		}

		@Override
		public void onFinish() {
			resetVoiceBtn(false);
		}
	};

	/**
	 * ================================ 返回结果 ================================
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing.
		if (resultCode != android.app.Activity.RESULT_OK) {
			return;
		}
		if (requestCode == PUBLISH_DYNAMIC) {
			loadUnSend();
			// New local posts are listed first, so the list jumps to the top.
			listView.setSelection(0);
		} else if (requestCode == SELECT_COVER && data != null) {
			ArrayList<FileItem> files = data.getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
			if (files != null && !files.isEmpty()) {
				// Only the first selected file is used, matching the one-photo limit.
				requestUploadCover(files.get(0).getPath());
			}
		}
	}

	private void requestUploadCover(String path) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		// An empty class ID is sent when no class exists.
		params.put("ClassId", currentClass == null ? "" : currentClass.getId());
		try {
			String imagePath = Helper.getTempImagePath();
			// The picked photo is scaled into a temp file, and that file is uploaded instead of
			// the original.
			ScalePhoto.scalePhoto(path, imagePath);
			params.put("CoverFile", new File(imagePath));
		} catch (FileNotFoundException e) {
			Helper.toast(getActivity(), getString(R.string.chat_photo_lost));
			return;
		}
		showCustomDialog();
		IhimeeClient.post(getActivity(), BaseURL.UPLOAD_TRENDS_COVER, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				JSONObject result = jsonObject.optJSONObject("Result");
				if (ParseJSON.baseModel(getActivity(), ParseJSON.baseValidate(jsonObject)) && result != null) {
					headerView.setCoverImageURL(result.optString("CoverUrl"));
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(getActivity(), errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}

	/**
	 * 评论框打开时返回键先关闭评论框
	 */
	public boolean onBackPressed() {
		// Returning true tells the activity that the press was handled; a running recording is
		// cancelled before the bar closes.
		if (commentBar.getVisibility() == View.VISIBLE) {
			if (recording) {
				AudioRecord.getInstance().cancel();
			}
			closeCommentBar();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels recording and playback, unregisters the receiver at most once and cancels
		// pending requests tied to the activity.
		if (recording) {
			AudioRecord.getInstance().cancel();
		}
		VoicePlayerManager.getInstance().stop();
		if (receiverRegistered) {
			getActivity().unregisterReceiver(uploadReceiver);
			receiverRegistered = false;
		}
		IhimeeClient.cancel(getActivity());
	}

	/**
	 * Wraps one URL as both the small and the big image, so a single picture fits the viewer's
	 * list.
	 */
	private ArrayList<BaseImage> singleImage(String url) {
		ArrayList<BaseImage> list = new ArrayList<BaseImage>();
		BaseImage image = new BaseImage();
		image.setSmallImage(url);
		image.setBigImage(url);
		list.add(image);
		return list;
	}

	/**
	 * Opens the viewer on the given images, starting at the given index.
	 */
	private void browseImages(ArrayList<BaseImage> images, int position) {
		Intent intent = new Intent(getActivity(), ChatBrowseActivity.class);
		intent.putParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST, images);
		intent.putExtra(BaseBrowseActivity.POSITION, position);
		startActivity(intent);
	}

	/**
	 * 本地未发送的动态在前，服务器动态在后
	 */
	private class DynamicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// For example, 2 local and 10 server posts give 12 rows.
			return unSendList.size() + dynamicList.size();
		}

		@Override
		public DynamicItem getItem(int position) {
			// For example, with 2 local posts, position 1 is unSendList.get(1) and position 5 is
			// dynamicList.get(3).
			return position < unSendList.size() ? unSendList.get(position) : dynamicList.get(position - unSendList.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView avatarView;
			TextView nickNameView;
			TextView contentView;
			GridView imageGrid;
			View videoLayout;
			ImageView videoThumbView;
			TextView timeView;
			TextView stateView;
			TextView deleteView;
			View praiseBtn;
			View commentBtn;
			LinearLayout commentLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through the holder stored in the tag, so every
			// field below must be reset on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_item, parent, false);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_view);
				holder.nickNameView = (TextView) convertView.findViewById(R.id.nick_name_view);
				holder.contentView = (TextView) convertView.findViewById(R.id.content_view);
				holder.imageGrid = (GridView) convertView.findViewById(R.id.image_grid_view);
				holder.videoLayout = convertView.findViewById(R.id.video_layout);
				holder.videoThumbView = (ImageView) convertView.findViewById(R.id.video_thumb_view);
				holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
				holder.stateView = (TextView) convertView.findViewById(R.id.state_view);
				holder.deleteView = (TextView) convertView.findViewById(R.id.delete_view);
				holder.praiseBtn = convertView.findViewById(R.id.praise_btn);
				holder.commentBtn = convertView.findViewById(R.id.comment_btn);
				holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DynamicItem item = getItem(position);
			CustomImageLoader imageLoader = CustomImageLoader.getInstance();
			imageLoader.downLoad(item.getUserHeadURL(), holder.avatarView, imageLoader.getBuilder(getActivity(), 5), null);
			holder.nickNameView.setText(item.getNickName());
			holder.contentView.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
			holder.contentView.setText(EmojiUtil.getInstance(getActivity()).formatTextEmoji(item.getContent(),
					holder.contentView.getTextSize()));
			holder.timeView.setText(DateFormat.formatPhotoTime(getActivity(), item.getCreateTime()));

			bindImages(holder.imageGrid, item.getImagesURL());
			final DynamicVideo video = item.getVideoItem();
			holder.videoLayout.setVisibility(video == null ? View.GONE : View.VISIBLE);
			if (video != null) {
				imageLoader.downLoad(video.getThumbPath(), holder.videoThumbView);
				holder.videoLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Voice playback stops before the video player opens.
						VoicePlayerManager.getInstance().stop();
						Bundle bundle = new Bundle();
						bundle.putString("VideoPath", video.getPath());
						bundle.putString("videoTitle", item.getNickName());
						IntentUtil.start_activity(getActivity(), VideoPlayActivity.class, bundle);
					}
				});
			}

			// Negative IDs mark local posts; failed ones show the failed label and can be tapped
			// to resend, while the others show the sending label.
			boolean unSend = item.getDynamicID() < 0;
			final boolean failed = failedIds.contains(item.getDynamicID());
			holder.stateView.setVisibility(unSend ? View.VISIBLE : View.GONE);
			holder.stateView.setText(failed ? R.string.dynamic_send_failed : R.string.dynamic_sending);
			holder.stateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (failed) {
						resendDynamic(item);
					}
				}
			});
			// Likes and comments need a server post, so local rows hide both buttons.
			holder.praiseBtn.setVisibility(unSend ? View.GONE : View.VISIBLE);
			holder.commentBtn.setVisibility(unSend ? View.GONE : View.VISIBLE);
			holder.praiseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					praise(item);
				}
			});
			holder.commentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCommentBar(item, null);
				}
			});

			// 自己的动态可删除，发送中的不能删
			boolean mine = unSend || String.valueOf(item.getUserID()).equals(getPersonID());
			// A local post that is sending hides delete, a local failed post shows it, the user's
			// own server posts show it and other users' posts hide it.
			holder.deleteView.setVisibility(mine && !(unSend && !failed) ? View.VISIBLE : View.GONE);
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDynamic(item);
				}
			});

			// Passes this fragment as the listener, so comment taps come back to onComment and
			// onCommentOnLongClick.
			CommentUtil.addComment(getActivity(), getPerson(), holder.commentLayout, item.getComments(), WndGroupDynamic.this);
			holder.commentLayout.setVisibility(item.getComments().isEmpty() ? View.GONE : View.VISIBLE);
			return convertView;
		}

		/**
		 * Thumbnails prefer the small URL and fall back to the big one; a tap opens the full image
		 * list at the tapped index.
		 */
		private void bindImages(GridView grid, final ArrayList<BaseImage> images) {
			grid.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
			ArrayList<String> urls = new ArrayList<String>();
			for (BaseImage image : images) {
				urls.add(TextUtils.isEmpty(image.getSmallImage()) ? image.getBigImage() : image.getSmallImage());
			}
			// A new adapter is set on every bind because the row may be reused for another post.
			grid.setAdapter(new DynamicImageAdapter(urls));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					browseImages(images, position);
				}
			});
		}
	}
}
