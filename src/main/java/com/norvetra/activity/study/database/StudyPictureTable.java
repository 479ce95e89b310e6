/*
 * Names study_picture_table and its columns, and holds the SQL that creates the table plus the
 * statement that adds share_url to an existing table.
 */
package com.norvetra.activity.study.database;

/**
 * 录制的绘本表 study_picture_table：一行为一本本地录制的绘本（StudyPictureItem）。
 * picture_id 为本地编号（新绘本取比现有最小编号更小的值），res_id 为服务器上的绘本ID。
 */
public class StudyPictureTable {

	public static final String TABLE_NAME = "study_picture_table";

	/**
	 * StudyPictureCache sorts by this key descending to list the newest saved book first.
	 */
	public static final String _ID = "_id";
	public static final String PICTURE_ID = "picture_id";// 本地绘本编号
	public static final String RES_ID = "res_id";// 服务器绘本ID
	public static final String TITLE = "title";// 标题
	public static final String IMAGE_URL = "image_url";// 封面地址
	public static final String FILE_TYPE = "file_type";// 类型（StudyItemType）
	public static final String DURATION = "duration";// 时长
	public static final String CREATE_TIME = "create_time";// 录制时间
	public static final String SHARE_URL = "share_url";// 分享地址

	/**
	 * IF NOT EXISTS leaves an existing table untouched, including a missing share_url column;
	 * ADD_SHARE_URL_COLUMN_SQL is what adds that column.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ PICTURE_ID + " INTEGER,"
			+ RES_ID + " INTEGER,"
			+ TITLE + " VARCHAR,"
			+ IMAGE_URL + " VARCHAR,"
			+ FILE_TYPE + " INTEGER,"
			+ DURATION + " VARCHAR,"
			+ CREATE_TIME + " VARCHAR,"
			+ SHARE_URL + " VARCHAR);";

	/**
	 * 版本 3 新增分享地址列
	 */
	public static final String ADD_SHARE_URL_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME
			+ " ADD COLUMN " + SHARE_URL + " VARCHAR";
}
