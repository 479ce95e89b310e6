/*
 * Keeps the conversation in a local ChatCache and uses it as the source for the list on screen:
 * fetched messages, send results and resends are written to the cache, then loadLocalChat rereads
 * the whole conversation, while a newly typed message is inserted and appended in one step. The
 * server is asked only for messages above the largest cached id, on open, on the top-bar button
 * and on pushes of the same chat type. The nested adapter picks a row view from the message kind
 * and from whether the current user sent it.
 */
package com.norvetra.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.norvetra.WebActivity;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.StudyPictureActivity;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.activity.study.model.PictureBook;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.chat.view.ChatImageVoiceLeftView;
import com.norvetra.chat.view.ChatImageVoiceRightView;
import com.norvetra.chat.view.ChatItemView;
import com.norvetra.chat.view.ChatPhotoLeftView;
import com.norvetra.chat.view.ChatPhotoRightView;
import com.norvetra.chat.view.ChatPictureBookLeftView;
import com.norvetra.chat.view.ChatPictureBookRightView;
import com.norvetra.chat.view.ChatTextLeftView;
import com.norvetra.chat.view.ChatTextRightView;
import com.norvetra.chat.view.ChatVideoLeftView;
import com.norvetra.chat.view.ChatVideoRightView;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.BaseBrowseActivity;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.download.StudyPictureBookManager;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天界面。extras：FriendItem（LinkItem，会话对象）、Group（是否群聊）、mailbox_principal（校长信箱时为18）、Title。
 * 消息保存在 ChatCache 中，打开和收到推送时从服务器取新消息；发送文字或图片时先存为发送中，成功后换成服务器ID，
 * 失败时可点击重发
 */
public class ChatActivity extends BaseActivity implements ChatItemView.ChatCallBack {
	private static final int SELECT_PHOTO = 10;
	/**
	 * 相邻消息相隔超过5分钟时显示时间
	 */
	private static final long TIME_SHOW_INTERVAL = 5 * 60 * 1000;
	/**
	 * The same pattern writes local send times and parses every date for the time gaps, so a
	 * server date in another format counts as unparseable.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private ListView listView;
	private EditText editView;
	private LinkItem linkItem;
	private boolean isGroup;
	/**
	 * Defaults to teacher talk when no mailbox extra is given; it picks the database, the request
	 * URLs and which pushes apply.
	 */
	private int chatType;
	private ChatCache chatCache;
	/**
	 * Refilled from the cache by each loadLocalChat, so rows become new objects; code holding an
	 * older ChatItem changes the cache and reloads rather than editing this list.
	 */
	private ArrayList<ChatItem> chatList = new ArrayList<ChatItem>();
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		linkItem = getIntent().getParcelableExtra("FriendItem");
		isGroup = getIntent().getBooleanExtra("Group", false);
		chatType = getIntent().getIntExtra("mailbox_principal", FunctionType.TeacherTalk);
		// With no partner or no login there is nothing to show, so the screen closes before the
		// cache is opened; onDestroy checks chatCache for null because of this path.
		if (linkItem == null || !isLogin()) {
			finish();
			return;
		}
		// The database is chosen by chatType together with the current user's id.
		chatCache = new ChatCache(this, Helper.formatDatabaseName(chatType, getPerson().getId()));

		String title = getIntent().getStringExtra("Title");
		TopBar topBar = (TopBar) findViewById(R.id.chat_topbar);
		topBar.setTitle(TextUtils.isEmpty(title) ? linkItem.getUserName() : title);
		topBar.setRightBtnText(getString(R.string.chat_refresh));
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}

			@Override
			public void rightBtnClick() {
				requestChatList();
			}
		});

		listView = (ListView) findViewById(R.id.chat_list_view);
		editView = (EditText) findViewById(R.id.chat_edit_view);
		View photoBtn = findViewById(R.id.chat_photo_btn);
		// The photo button shows only for partners whose chat style equals CHAT_ALL.
		photoBtn.setVisibility(linkItem.getChatStyle() == ChatStyle.CHAT_ALL.value ? View.VISIBLE : View.GONE);
		photoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this, SelectPhotoActivity.class);
				// The picker is limited to one image, though onActivityResult sends every file it
				// returns.
				intent.putExtra(SelectPhotoActivity.MAX_NUMBER, 1);
				startActivityForResult(intent, SELECT_PHOTO);
			}
		});
		findViewById(R.id.chat_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});

		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		// Local history shows at once with leftover in-progress rows reset; main then asks the
		// server for newer messages.
		loadLocalChat(true);
		// Registered here and released in onDestroy; the early return above happens before this,
		// so nothing is registered on that path.
		NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, new IntentFilter(NoticeAction.PUSH_MESSAGE));
	}

	@Override
	protected void main() {
		requestChatList();
	}

	/**
	 * 从缓存读取会话；打开界面时，上次未发完的消息改为发送失败
	 */
	private void loadLocalChat(boolean resetProgress) {
		chatList.clear();
		// Reads the whole conversation between the current user and the partner.
		chatList.addAll(chatCache.queryChatList(getPerson().getId(), linkItem.getUserId()));
		// Only when opening: any row still marked in progress comes from an earlier visit, since
		// this screen has sent nothing yet, so it becomes failed and can be resent. Later reloads
		// pass false so sends in flight here keep their state.
		if (resetProgress) {
			for (ChatItem item : chatList) {
				if (item.getSendType() == ChatState.PROGRESS.value) {
					item.setSendType(ChatState.FAIL.value);
					chatCache.updateChat(item.getChatID(), item);
				}
			}
		}
		refreshList();
		scrollToBottom();
	}

	private void scrollToBottom() {
		if (!chatList.isEmpty()) {
			listView.setSelection(chatList.size() - 1);
		}
	}

	private void refreshList() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
		// Zero means there is no earlier message, so the first row always shows its time. Each
		// message is compared with the one directly before it, not with the last time shown: at
		// 10:00, 10:04, 10:08 and 10:14 only the first and last show times, since the gaps are 4,
		// 4 and 6 minutes and exactly 5 minutes would not count. A date that fails to parse gives
		// 0, and the row after it then shows its time.
		long lastTime = 0;
		for (ChatItem item : chatList) {
			long time = parseTime(format, item.getDate());
			item.setTimeShow(lastTime == 0 || time - lastTime > TIME_SHOW_INTERVAL);
			lastTime = time;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 无法解析的时间为0，该消息显示时间
	 */
	private long parseTime(SimpleDateFormat format, String date) {
		if (!TextUtils.isEmpty(date)) {
			try {
				return format.parse(date).getTime();
			} catch (ParseException e) {
				Helper.log("chat date:" + date);
			}
		}
		return 0;
	}

	private String getChatListUrl() {
		// Mailbox chats use their own list and send addresses; every other chatType uses the
		// common ones.
		return chatType == FunctionType.PrincipalMailbox ? BaseURL.CHAT_LIST_MAIL : BaseURL.CHAT_LIST;
	}

	private String getAddChatUrl() {
		return chatType == FunctionType.PrincipalMailbox ? BaseURL.CHAT_ADD_DATA_MAIL : BaseURL.CHAT_ADD_DATA;
	}

	/**
	 * 取本地最大ID之后的消息
	 */
	private void requestChatList() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("UserId", linkItem.getUserId());
		params.put("Group", isGroup ? 1 : 0);
		// The largest cached id for this partner is sent as LastId, so repeated refreshes fetch
		// only messages newer than those already stored.
		params.put("LastId", chatCache.getChatMaxId(linkItem.getUserId()));
		IhimeeClient.get(this, getChatListUrl(), params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				chatListHttpSuccess(jsonObject);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(ChatActivity.this, errorResponse);
			}
		});
	}

	private void chatListHttpSuccess(JSONObject jsonObject) {
		BaseModel model = ParseJSON.baseValidate(jsonObject);
		if (ParseJSON.baseModel(this, model)) {
			JSONArray array = jsonObject.optJSONArray("Result");
			// Each returned message is inserted in the sent state; the list is reloaded only when
			// at least one message arrived, so an empty reply leaves the screen as it is.
			for (int i = 0; array != null && i < array.length(); i++) {
				chatCache.insertChat(parseChatItem(array.optJSONObject(i)));
			}
			if (array != null && array.length() > 0) {
				loadLocalChat(false);
			}
		}
	}

	private ChatItem parseChatItem(JSONObject json) {
		ChatItem item = new ChatItem();
		item.setChatID(json.optInt("Id"));
		item.setSenderId(json.optString("SenderId"));
		item.setReceiverId(json.optString("ReceiverId"));
		item.setSenderName(json.optString("SenderName"));
		item.setSenderAvatar(json.optString("SenderAvatar"));
		item.setContent(json.optString("Content"));
		// A message without FileType is treated as text.
		item.setFileType(json.optInt("FileType", ChatFileType.CHAT_TEXT.value));
		item.setPath(json.optString("Path"));
		item.setSmallImage(json.optString("SmallImage"));
		item.setImageWidth(json.optInt("ImageWidth"));
		item.setImageHeight(json.optInt("ImageHeight"));
		item.setVoicePath(json.optString("VoicePath"));
		item.setBookId(json.optString("BookId"));
		item.setDate(json.optString("Date"));
		// Anything that comes from the server has already been delivered, so it is stored as sent.
		item.setSendType(ChatState.SUCCESS.value);
		return item;
	}

	/**
	 * 新消息先以负数ID存为发送中
	 */
	private ChatItem addLocalChat(int fileType, String content, String path) {
		ChatItem item = new ChatItem();
		// Local ids go below both zero and the smallest cached id, so they differ from every
		// cached id: with a smallest id of 57 the new id is -1, and with a smallest id of -3 it is
		// -4.
		item.setChatID(Math.min(chatCache.getMinChatId(), 0) - 1);
		item.setSenderId(getPerson().getId());
		item.setSenderName(getPerson().getNickName());
		item.setSenderAvatar(getPerson().getAvatar());
		item.setReceiverId(linkItem.getUserId());
		item.setFileType(fileType);
		item.setContent(content);
		item.setPath(path);
		// Local send time, replaced by the server Date on success when the reply carries one.
		item.setDate(new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date()));
		item.setSendType(ChatState.PROGRESS.value);
		// Saved before the request so the message survives leaving the screen mid-send; the next
		// opening then shows it as failed.
		chatCache.insertChat(item);
		chatList.add(item);
		refreshList();
		scrollToBottom();
		return item;
	}

	private void sendText() {
		String text = editView.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Helper.toast(this, getString(R.string.jx_context_empty));
			return;
		}
		// The field is cleared before sending; the text lives on in the stored message, so a
		// failed send can be resent from its row.
		editView.setText("");
		requestAddChat(addLocalChat(ChatFileType.CHAT_TEXT.value, text, null));
	}

	private void sendPhoto(String path) {
		// A photo's content is the fixed caption string; the image itself goes as the path.
		requestAddChat(addLocalChat(ChatFileType.CHAT_PHOTO.value, getString(R.string.chat_photo_content), path));
	}

	/**
	 * 图片压缩后上传（无法压缩时上传原图），原图仍用于显示
	 */
	private void requestAddChat(final ChatItem item) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("UserId", linkItem.getUserId());
		params.put("Group", isGroup ? 1 : 0);
		params.put("FileType", item.getFileType());
		params.put("Content", item.getContent());
		if (item.getFileType() == ChatFileType.CHAT_PHOTO.value) {
			try {
				// scalePhoto writes to the second path; when it returns false the original file is
				// posted instead.
				String imagePath = Helper.getImagePath(item.getPath());
				if (!ScalePhoto.scalePhoto(item.getPath(), imagePath)) {
					imagePath = item.getPath();
				}
				// Putting the File throws FileNotFoundException when the image is gone, which
				// marks the message failed without any request.
				params.put("File", new File(imagePath));
			} catch (FileNotFoundException e) {
				Helper.toast(this, getString(R.string.chat_photo_lost));
				sendFinish(item, ChatState.FAIL.value);
				return;
			}
		}
		IhimeeClient.post(this, getAddChatUrl(), params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				JSONObject result = jsonObject.optJSONObject("Result");
				if (ParseJSON.baseModel(ChatActivity.this, model) && result != null) {
					// The negative local id is kept because the cached row is updated under its
					// old id while the item now carries the server id.
					int localId = item.getChatID();
					item.setChatID(result.optInt("Id"));
					// Values from the server are used when present, falling back to what the item
					// already had.
					item.setDate(result.optString("Date", item.getDate()));
					if (item.getFileType() == ChatFileType.CHAT_PHOTO.value) {
						item.setPath(result.optString("Path", item.getPath()));
						item.setSmallImage(result.optString("SmallImage", item.getSmallImage()));
					}
					item.setSendType(ChatState.SUCCESS.value);
					chatCache.updateChat(localId, item);
					loadLocalChat(false);
				} else {
					// A reply that fails the base check or has no Result object marks the message
					// failed; no toast is shown here for it.
					sendFinish(item, ChatState.FAIL.value);
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(ChatActivity.this, errorResponse);
				sendFinish(item, ChatState.FAIL.value);
			}
		});
	}

	/**
	 * 列表可能已从缓存重新读取，所以改缓存后重新读取
	 */
	private void sendFinish(ChatItem item, int sendType) {
		item.setSendType(sendType);
		// The item's current id is used, which is the negative local id for any message that has
		// never succeeded.
		chatCache.updateChat(item.getChatID(), item);
		loadLocalChat(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
			ArrayList<FileItem> fileList = data.getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
			for (FileItem fileItem : fileList) {
				sendPhoto(fileItem.getPath());
			}
		}
	}

	/**
	 * 推送来的新消息属于当前会话类型时刷新
	 */
	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
		@Override
		public void onReceive(Intent intent) {
			// Pushes for other chat types are ignored; a push without function_type reads as -1.
			if (intent.getIntExtra("function_type", -1) == chatType) {
				requestChatList();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any voice clip still playing so it does not outlive the screen.
		ChatPlayManager.getInstance().stop();
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
		// Null when onCreate closed the screen early.
		if (chatCache != null) {
			chatCache.close();
		}
	}

	/**
	 * ================================ 消息操作 ================================
	 */

	@Override
	public void onClickUnSendView(final ChatItem item) {
		DialogUtil.showSureDialog(this, getString(R.string.chat_resend), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				// Marks the row as sending again in the cache and reloads before reposting the
				// same item under its existing id.
				sendFinish(item, ChatState.PROGRESS.value);
				requestAddChat(item);
			}

			@Override
			public void onClearClick() {
			}
		});
	}

	/**
	 * 长按文字复制
	 */
	@Override
	public void onLongClickView(ChatItem item) {
		if (item.getFileType() == ChatFileType.CHAT_TEXT.value) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("chat", item.getContent()));
			Helper.toast(this, getString(R.string.chat_copy_success));
		}
	}

	@Override
	public void onClickView(ChatItemView view, int position, ChatItem item) {
		int fileType = item.getFileType();
		// Photos and image-with-voice messages share the image browser; other kinds not listed
		// here do nothing on click.
		if (fileType == ChatFileType.CHAT_PHOTO.value || fileType == ChatFileType.CHAT_IMAGE_VOICE.value) {
			browsePhoto(item);
		} else if (fileType == ChatFileType.CHAT_VIDEO.value) {
			// Voice playback stops before the video opens.
			ChatPlayManager.getInstance().stop();
			Bundle bundle = new Bundle();
			bundle.putString("VideoPath", item.getPath());
			bundle.putString("videoTitle", "");
			IntentUtil.start_activity(this, VideoPlayActivity.class, bundle);
		} else if (fileType == ChatFileType.CHAT_PICTURE_BOOK.value) {
			openPictureBook(item);
		}
	}

	/**
	 * 已下载的绘本在绘本界面打开，未下载的打开其分享页
	 */
	private void openPictureBook(ChatItem item) {
		String bookId = item.getBookId();
		// A book counts as downloaded when StudyPictureBookManager finds it by id; a message
		// without a book id goes straight to the web page.
		PictureBook book = TextUtils.isEmpty(bookId) ? null : StudyPictureBookManager.getInstance().getPictureBook(bookId);
		if (book != null) {
			StudyPictureBookManager.getInstance().formatPictureBook(bookId, book);
			StudyPictureActivity.startStudyPicture(this, book, bookId, item.getContent(), item.getSmallImage(), true, false);
		} else {
			WebActivity.openWebPage(this, item.getPath(), item.getContent());
		}
	}

	/**
	 * 浏览会话中所有图片，从点击的那张开始
	 */
	private void browsePhoto(ChatItem item) {
		ArrayList<BaseImage> photoList = new ArrayList<BaseImage>();
		int position = 0;
		for (ChatItem chatItem : chatList) {
			int fileType = chatItem.getFileType();
			if (fileType == ChatFileType.CHAT_PHOTO.value || fileType == ChatFileType.CHAT_IMAGE_VOICE.value) {
				// Matched by identity, so item has to be an object from the current chatList;
				// otherwise browsing starts at the first image.
				if (chatItem == item) {
					position = photoList.size();
				}
				BaseImage image = new BaseImage();
				// Falls back to the full path as thumbnail when there is no small image, as for a
				// photo sent from this device that the server has not yet answered.
				image.setSmallImage(TextUtils.isEmpty(chatItem.getSmallImage()) ? chatItem.getPath() : chatItem.getSmallImage());
				image.setBigImage(chatItem.getPath());
				photoList.add(image);
			}
		}
		openBrowse(photoList, position);
	}

	private void openBrowse(ArrayList<BaseImage> photoList, int position) {
		Intent intent = new Intent(this, ChatBrowseActivity.class);
		intent.putParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST, photoList);
		intent.putExtra(BaseBrowseActivity.POSITION, position);
		startActivity(intent);
	}

	/**
	 * 查看头像大图
	 */
	@Override
	public void onAvatarClick(ChatItem item) {
		if (!TextUtils.isEmpty(item.getSenderAvatar())) {
			ArrayList<BaseImage> photoList = new ArrayList<BaseImage>();
			BaseImage image = new BaseImage();
			image.setSmallImage(item.getSenderAvatar());
			image.setBigImage(item.getSenderAvatar());
			photoList.add(image);
			openBrowse(photoList, 0);
		}
	}

	@Override
	public void onImageVoiceIconClick(ChatItemView view, int position, ChatItem item) {
		// The row view is cast to the play listener, so every view that shows an image-voice icon
		// has to implement it.
		ChatPlayManager.getInstance().play(item.getVoicePath(), (ChatPlayManager.IPlayListener) view);
	}

	/**
	 * 记下图片尺寸，下次显示时直接按尺寸排版
	 */
	@Override
	public void onPhotoDLSuccess(ChatItem item) {
		// Stores the size only; chatList is not reloaded.
		chatCache.updateImageSize(item.getChatID(), item.getImageWidth(), item.getImageHeight());
	}

	/**
	 * 每种文件类型左右各一种行视图
	 */
	private class ChatAdapter extends BaseAdapter {
		/**
		 * The index order here fixes the view type numbers, so reordering it changes which row
		 * view each kind maps to.
		 */
		private final int[] FILE_TYPES = { ChatFileType.CHAT_TEXT.value, ChatFileType.CHAT_PHOTO.value,
				ChatFileType.CHAT_IMAGE_VOICE.value, ChatFileType.CHAT_VIDEO.value, ChatFileType.CHAT_PICTURE_BOOK.value };

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public ChatItem getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types per message kind: received and own.
			return FILE_TYPES.length * 2;
		}

		/**
		 * 未知类型按文字显示
		 */
		@Override
		public int getItemViewType(int position) {
			ChatItem item = getItem(position);
			// Example: a photo from the partner has index 1 and view type 2, and the same photo
			// from the current user has type 3.
			int typeIndex = 0;
			for (int i = 0; i < FILE_TYPES.length; i++) {
				if (FILE_TYPES[i] == item.getFileType()) {
					typeIndex = i;
				}
			}
			// Own messages are those whose sender id equals the logged-in user's id.
			boolean mine = getPerson().getId().equals(item.getSenderId());
			return typeIndex * 2 + (mine ? 1 : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView only recycles a view of the same type, so casting and reusing it without a
			// check matches getItemViewType.
			ChatItemView itemView = (ChatItemView) convertView;
			if (itemView == null) {
				itemView = createItemView(getItemViewType(position));
			}
			itemView.setInfo(position, getItem(position), ChatActivity.this);
			return itemView;
		}

		private ChatItemView createItemView(int viewType) {
			// Reverses getItemViewType: odd types are own messages and type / 2 indexes
			// FILE_TYPES, so type 3 gives an own photo view.
			boolean mine = viewType % 2 == 1;
			int fileType = FILE_TYPES[viewType / 2];
			Context context = ChatActivity.this;
			if (fileType == ChatFileType.CHAT_PHOTO.value) {
				return mine ? new ChatPhotoRightView(context) : new ChatPhotoLeftView(context);
			} else if (fileType == ChatFileType.CHAT_IMAGE_VOICE.value) {
				return mine ? new ChatImageVoiceRightView(context) : new ChatImageVoiceLeftView(context);
			} else if (fileType == ChatFileType.CHAT_VIDEO.value) {
				return mine ? new ChatVideoRightView(context) : new ChatVideoLeftView(context);
			} else if (fileType == ChatFileType.CHAT_PICTURE_BOOK.value) {
				return mine ? new ChatPictureBookRightView(context) : new ChatPictureBookLeftView(context);
			}
			// Text, and any type not handled above, falls through to the text views.
			return mine ? new ChatTextRightView(context) : new ChatTextLeftView(context);
		}
	}
}
