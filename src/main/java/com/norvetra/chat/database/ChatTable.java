/*
 * Names the columns of chat_table and holds the SQL that creates the table and that adds book_id
 * to an older one. ChatCache builds all of its queries from these names.
 */
package com.norvetra.chat.database;

/**
 * 聊天记录表 chat_table：一行为一条聊天消息（ChatItem）。
 */
public class ChatTable {

	public static final String TABLE_NAME = "chat_table";

	public static final String _ID = "_id";
	public static final String CHAT_ID = "chat_id";// 消息ID（服务器编号）
	public static final String SENDER_ID = "sender_id";// 发送者ID
	public static final String RECEIVER_ID = "receiver_id";// 接收者ID（用户或群组）
	public static final String SENDER_NAME = "sender_name";// 发送者昵称
	public static final String SENDER_AVATAR = "sender_avatar";// 发送者头像
	public static final String CONTENT = "_content";// 文字内容
	public static final String FILE_TYPE = "file_type";// 消息类型（ChatFileType）
	public static final String PATH = "_path";// 文件（图片、语音、视频）地址
	public static final String SMALL_IMAGE = "small_image";// 缩略图地址
	public static final String IMAGE_WIDTH = "image_width";// 图片宽
	public static final String IMAGE_HEIGHT = "image_height";// 图片高
	public static final String VOICE_URL = "voice_url";// 图片语音消息的语音地址
	public static final String VOICE_DURATION = "voice_duration";// 语音时长
	public static final String CREATE_TIME = "create_time";// 发送时间
	public static final String SEND_TYPE = "send_type";// 发送状态（ChatState）
	public static final String BOOK_ID = "book_id";// 分享绘本的ID

	/**
	 * chat_id has no unique constraint, so ChatCache.insertChat checks for an existing server id
	 * itself, and the autoincrementing _id breaks ties in its ordering. CREATE_SQL already
	 * includes book_id, and SQLite rejects ADD COLUMN for a column that exists, so
	 * ADD_BOOK_ID_COLUMN_SQL only fits a table created without book_id.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ CHAT_ID + " INTEGER,"
			+ SENDER_ID + " VARCHAR,"
			+ RECEIVER_ID + " VARCHAR,"
			+ SENDER_NAME + " VARCHAR,"
			+ SENDER_AVATAR + " VARCHAR,"
			+ CONTENT + " VARCHAR,"
			+ FILE_TYPE + " INTEGER,"
			+ PATH + " VARCHAR,"
			+ SMALL_IMAGE + " VARCHAR,"
			+ IMAGE_WIDTH + " INTEGER,"
			+ IMAGE_HEIGHT + " INTEGER,"
			+ VOICE_URL + " VARCHAR,"
			+ VOICE_DURATION + " VARCHAR,"
			+ CREATE_TIME + " VARCHAR,"
			+ SEND_TYPE + " INTEGER,"
			+ BOOK_ID + " VARCHAR);";

	/**
	 * 版本 3 新增绘本ID列
	 */
	public static final String ADD_BOOK_ID_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME
			+ " ADD COLUMN " + BOOK_ID + " VARCHAR";
}
