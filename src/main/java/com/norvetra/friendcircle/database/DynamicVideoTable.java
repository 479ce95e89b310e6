/*
 * Names the columns of the table holding a post's video, linked by dynamic_id, and the SQL that
 * creates it.
 */
package com.norvetra.friendcircle.database;

/**
 * 动态视频表 dynamic_video_table：一行为某条动态（friend_circle_table.dynamic_id）的视频（DynamicVideo）。
 */
public class DynamicVideoTable {

	public static final String TABLE_NAME = "dynamic_video_table";

	public static final String _ID = "_id";
	public static final String DYNAMIC_ID = "dynamic_id";// 所属动态ID
	public static final String PATH = "_path";// 视频地址（未发送的动态为本地路径）
	public static final String THUMB_PATH = "thumb_path";// 缩略图地址
	public static final String DURATION = "duration";// 时长

	/**
	 * Duration is stored as text, matching the string values FriendCache reads and writes.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DYNAMIC_ID + " INTEGER,"
			+ PATH + " VARCHAR,"
			+ THUMB_PATH + " VARCHAR,"
			+ DURATION + " VARCHAR);";
}
