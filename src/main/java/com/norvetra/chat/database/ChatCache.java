/*
 * Reads and writes chat messages in chat_table of one SQLite database, which is opened in the
 * constructor and held until close. Conversation queries share the CONVERSATION filter and the
 * ORDER sort. insertChat and updateChat turn a ChatItem into a row with getValues, and reads
 * rebuild it with getChatItem. The max and min id queries go through queryInt.
 */
package com.norvetra.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * 聊天记录缓存（chat_table）。每种会话每个用户一个库，库名见 Helper.formatDatabaseName。
 * 与某人的会话：我发给他的、他发给我的，以及发到该ID（群）的消息
 */
public class ChatCache {
	/**
	 * Bound as {userId, userId, myId}: a row matches if it was sent to userId, or sent by userId
	 * to myId. For example, with me as "a" and the friend as "b", a→b and b→a match but b→c does
	 * not.
	 */
	private static final String CONVERSATION = "(" + ChatTable.RECEIVER_ID + "=? OR (" + ChatTable.SENDER_ID + "=? AND "
			+ ChatTable.RECEIVER_ID + "=?))";
	/**
	 * create_time is a text column, so the order follows its string value; rows with the same time
	 * keep insertion order through _id.
	 */
	private static final String ORDER = ChatTable.CREATE_TIME + " ASC, " + ChatTable._ID + " ASC";

	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public ChatCache(Context context, String dbName) {
		helper = new DatabaseHelper(context, dbName);
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * 本地最大的消息ID，没有消息时为0
	 */
	public int getChatMaxId() {
		return queryInt("SELECT MAX(" + ChatTable.CHAT_ID + ") FROM " + ChatTable.TABLE_NAME, null);
	}

	/**
	 * 与某人（发送或接收）的最大消息ID，没有消息时为0
	 */
	public int getChatMaxId(String userId) {
		// Wider than CONVERSATION: any message sent by userId to anyone also counts.
		return queryInt("SELECT MAX(" + ChatTable.CHAT_ID + ") FROM " + ChatTable.TABLE_NAME + " WHERE "
				+ ChatTable.SENDER_ID + "=? OR " + ChatTable.RECEIVER_ID + "=?", new String[] { userId, userId });
	}

	/**
	 * 最小的消息ID，本地未发出的消息为负数，没有消息时为0
	 */
	public int getMinChatId() {
		return queryInt("SELECT MIN(" + ChatTable.CHAT_ID + ") FROM " + ChatTable.TABLE_NAME, null);
	}

	private int queryInt(String sql, String[] args) {
		Cursor cursor = db.rawQuery(sql, args);
		int value = 0;
		// If the cursor returns no row, the result stays 0.
		if (cursor.moveToFirst()) {
			value = cursor.getInt(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * 会话中最后一条消息，没有时返回 null
	 */
	public ChatItem queryLastChatItem(String myId, String userId) {
		// Uses the same filter with the order reversed and limited to one row, so it returns the
		// row queryChatList would list last.
		Cursor cursor = db.query(ChatTable.TABLE_NAME, null, CONVERSATION, new String[] { userId, userId, myId },
				null, null, ChatTable.CREATE_TIME + " DESC, " + ChatTable._ID + " DESC", "1");
		ChatItem item = null;
		if (cursor.moveToFirst()) {
			item = getChatItem(cursor);
		}
		cursor.close();
		return item;
	}

	/**
	 * 会话中的全部消息，按时间先后
	 */
	public ArrayList<ChatItem> queryChatList(String myId, String userId) {
		Cursor cursor = db.query(ChatTable.TABLE_NAME, null, CONVERSATION, new String[] { userId, userId, myId },
				null, null, ORDER);
		ArrayList<ChatItem> list = new ArrayList<ChatItem>();
		while (cursor.moveToNext()) {
			list.add(getChatItem(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * 服务器消息（ID大于0）已存在时不重复保存
	 */
	public void insertChat(ChatItem item) {
		// Only positive ids are checked, so local messages with 0 or negative ids are always
		// inserted, while a server message 1502 that is already stored is skipped.
		if (item.getChatID() > 0 && isExist(item.getChatID())) {
			return;
		}
		db.insert(ChatTable.TABLE_NAME, null, getValues(item));
	}

	/**
	 * 按原ID更新整条消息，用于发送后换成服务器ID和修改发送状态
	 */
	public void updateChat(int oldChatId, ChatItem item) {
		// getValues also writes the new chatID, so after a local -3 is replaced by server id 1502
		// the row is found under 1502 only.
		db.update(ChatTable.TABLE_NAME, getValues(item), ChatTable.CHAT_ID + "=?",
				new String[] { String.valueOf(oldChatId) });
	}

	public void updateImageSize(int chatId, int width, int height) {
		ContentValues values = new ContentValues();
		values.put(ChatTable.IMAGE_WIDTH, width);
		values.put(ChatTable.IMAGE_HEIGHT, height);
		db.update(ChatTable.TABLE_NAME, values, ChatTable.CHAT_ID + "=?", new String[] { String.valueOf(chatId) });
	}

	private boolean isExist(int chatId) {
		Cursor cursor = db.query(ChatTable.TABLE_NAME, new String[] { ChatTable._ID }, ChatTable.CHAT_ID + "=?",
				new String[] { String.valueOf(chatId) }, null, null, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * timeShow is not written, so items read back start with false.
	 */
	private ContentValues getValues(ChatItem item) {
		ContentValues values = new ContentValues();
		values.put(ChatTable.CHAT_ID, item.getChatID());
		values.put(ChatTable.SENDER_ID, item.getSenderId());
		values.put(ChatTable.RECEIVER_ID, item.getReceiverId());
		values.put(ChatTable.SENDER_NAME, item.getSenderName());
		values.put(ChatTable.SENDER_AVATAR, item.getSenderAvatar());
		values.put(ChatTable.CONTENT, item.getContent());
		values.put(ChatTable.FILE_TYPE, item.getFileType());
		values.put(ChatTable.PATH, item.getPath());
		values.put(ChatTable.SMALL_IMAGE, item.getSmallImage());
		values.put(ChatTable.IMAGE_WIDTH, item.getImageWidth());
		values.put(ChatTable.IMAGE_HEIGHT, item.getImageHeight());
		values.put(ChatTable.VOICE_URL, item.getVoicePath());
		values.put(ChatTable.CREATE_TIME, item.getDate());
		values.put(ChatTable.SEND_TYPE, item.getSendType());
		values.put(ChatTable.BOOK_ID, item.getBookId());
		return values;
	}

	private ChatItem getChatItem(Cursor cursor) {
		ChatItem item = new ChatItem();
		// Column indexes are looked up by name, which relies on every query here selecting all
		// columns through a null projection.
		item.setChatID(cursor.getInt(cursor.getColumnIndex(ChatTable.CHAT_ID)));
		item.setSenderId(cursor.getString(cursor.getColumnIndex(ChatTable.SENDER_ID)));
		item.setReceiverId(cursor.getString(cursor.getColumnIndex(ChatTable.RECEIVER_ID)));
		item.setSenderName(cursor.getString(cursor.getColumnIndex(ChatTable.SENDER_NAME)));
		item.setSenderAvatar(cursor.getString(cursor.getColumnIndex(ChatTable.SENDER_AVATAR)));
		item.setContent(cursor.getString(cursor.getColumnIndex(ChatTable.CONTENT)));
		item.setFileType(cursor.getInt(cursor.getColumnIndex(ChatTable.FILE_TYPE)));
		item.setPath(cursor.getString(cursor.getColumnIndex(ChatTable.PATH)));
		item.setSmallImage(cursor.getString(cursor.getColumnIndex(ChatTable.SMALL_IMAGE)));
		item.setImageWidth(cursor.getInt(cursor.getColumnIndex(ChatTable.IMAGE_WIDTH)));
		item.setImageHeight(cursor.getInt(cursor.getColumnIndex(ChatTable.IMAGE_HEIGHT)));
		item.setVoicePath(cursor.getString(cursor.getColumnIndex(ChatTable.VOICE_URL)));
		item.setDate(cursor.getString(cursor.getColumnIndex(ChatTable.CREATE_TIME)));
		item.setSendType(cursor.getInt(cursor.getColumnIndex(ChatTable.SEND_TYPE)));
		item.setBookId(cursor.getString(cursor.getColumnIndex(ChatTable.BOOK_ID)));
		return item;
	}
}
