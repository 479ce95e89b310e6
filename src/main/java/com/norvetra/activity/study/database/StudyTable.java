/*
 * Defines the column names and the CREATE TABLE statement for the local table of downloaded study
 * items, with one row per item.
 */
package com.norvetra.activity.study.database;

/**
 * 已下载的学习资源表 study_table：一行为一个学习项（StudyItem）。
 */
public class StudyTable {

	public static final String TABLE_NAME = "study_table";

	public static final String _ID = "_id";
	public static final String STUDY_ID = "study_id";// 学习项ID
	public static final String TITLE = "title";// 标题
	public static final String IMAGE_URL = "image_url";// 图标地址
	public static final String URL_PATH = "url_path";// 资源地址
	public static final String FILE_TYPE = "file_type";// 类型（StudyItemType）
	public static final String DURATION = "duration";// 时长
	public static final String DESC = "_desc";// 描述
	public static final String CREATE_TIME = "create_time";// 创建时间

	/**
	 * IF NOT EXISTS means running the statement when the table already exists is not an error. _id
	 * is assigned by SQLite, so study_id holds the item's own ID, and file_type holds the
	 * StudyItemType value as an integer.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ STUDY_ID + " VARCHAR,"
			+ TITLE + " VARCHAR,"
			+ IMAGE_URL + " VARCHAR,"
			+ URL_PATH + " VARCHAR,"
			+ FILE_TYPE + " INTEGER,"
			+ DURATION + " VARCHAR,"
			+ DESC + " VARCHAR,"
			+ CREATE_TIME + " VARCHAR);";
}
