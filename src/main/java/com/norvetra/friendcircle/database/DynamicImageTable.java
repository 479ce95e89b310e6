/*
 * Names the columns of the table holding each post's pictures, one row per picture linked by
 * dynamic_id, and the SQL that creates it.
 */
package com.norvetra.friendcircle.database;

/**
 * 动态图片表 dynamic_image_table：一行为某条动态（friend_circle_table.dynamic_id）的一张图片（BaseImage）。
 */
public class DynamicImageTable {

	public static final String TABLE_NAME = "dynamic_image_table";

	public static final String _ID = "_id";
	public static final String DYNAMIC_ID = "dynamic_id";// 所属动态ID
	public static final String IMAGE_ID = "image_id";// 图片ID
	public static final String SMALL_IMAGE = "small_image";// 缩略图地址
	public static final String BIG_IMAGE = "big_image";// 原图地址（未发送的动态为本地路径）
	public static final String WIDTH = "width";// 图片宽
	public static final String HEIGHT = "height";// 图片高

	/**
	 * IF NOT EXISTS makes running it again harmless; no foreign key is declared, so FriendCache
	 * re-keys and deletes these rows along with their post.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DYNAMIC_ID + " INTEGER,"
			+ IMAGE_ID + " INTEGER,"
			+ SMALL_IMAGE + " VARCHAR,"
			+ BIG_IMAGE + " VARCHAR,"
			+ WIDTH + " INTEGER,"
			+ HEIGHT + " INTEGER);";
}
