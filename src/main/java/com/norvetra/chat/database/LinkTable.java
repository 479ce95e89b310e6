/*
 * Names the columns of link_table and holds its CREATE TABLE statement. Each row stores one
 * contact with their class and a summary of the last message, the same fields parseLinkGroups
 * reads from the contact list response.
 */
package com.norvetra.chat.database;

/**
 * 联系人表 link_table：一行为一个联系人（LinkItem）及其所在班级分组和最后一条消息。
 */
public class LinkTable {

	public static final String TABLE_NAME = "link_table";

	public static final String _ID = "_id";
	public static final String USER_ID = "user_id";// 联系人ID
	public static final String USER_NAME = "user_name";// 联系人名称
	public static final String AVATAR = "avatar";// 联系人头像
	public static final String CONTENT = "_content";// 最后一条消息内容
	public static final String FILE_TYPE = "file_type";// 最后一条消息类型
	public static final String CREATE_TIME = "create_time";// 最后一条消息时间
	public static final String LAST_ID = "last_id";// 最后一条消息ID
	public static final String CHAT_STYLE = "chat_style";// 聊天方式（ChatStyle）
	public static final String CLASS_ID = "class_id";// 所在分组（班级）ID
	public static final String CLASS_NAME = "class_name";// 所在分组（班级）名称

	/**
	 * user_id is not unique, so the same contact can be stored once per class, told apart by
	 * class_id.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ USER_ID + " VARCHAR,"
			+ USER_NAME + " VARCHAR,"
			+ AVATAR + " VARCHAR,"
			+ CONTENT + " VARCHAR,"
			+ FILE_TYPE + " INTEGER,"
			+ CREATE_TIME + " VARCHAR,"
			+ LAST_ID + " INTEGER,"
			+ CHAT_STYLE + " INTEGER,"
			+ CLASS_ID + " VARCHAR,"
			+ CLASS_NAME + " VARCHAR);";
}
