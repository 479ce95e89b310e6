/*
 * Stores friend-circle posts in one SQLite table and turns each row back into a DynamicItem.
 * Column indexes are chained by +1 from _ID, so each constant equals its position in COLUMNS.
 * Every read selects those columns in that order, so getDynamic can read them by index. Rows with
 * a dynamic_id below zero come back only from queryUnSendDynamic, while the paged lists return
 * only rows above zero. Paged methods take a 1-based page number.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.util.Helper;

import java.util.ArrayList;

public class DynamicTable {

	private static final String TABLE_NAME = "friend_circle_table";

	/**
	 * These indexes must follow the order of COLUMNS, because getDynamic and getMinDynamicId read
	 * cursor fields by position. Adding a column means adding it in both places at the same spot.
	 */
	private static final int _ID = 0;
	private static final int DYNAMIC_ID = _ID + 1;// 动态ID
	private static final int USER_ID = DYNAMIC_ID + 1;// 用户ID
	private static final int CONTENT = USER_ID + 1;// 动态内容
	private static final int VOICE_URL = CONTENT + 1;// 动态语音url
	private static final int VOICE_DURATION = VOICE_URL + 1;// 动态语音时间
	private static final int CREATE_LOCATION = VOICE_DURATION + 1;// 动态创建位置
	private static final int CREATE_TIME = CREATE_LOCATION + 1;// 动态创建时间
	private static final int VISIBLE_RANGE = CREATE_TIME + 1;// 动态可见范围
	private static final int TYPE = VISIBLE_RANGE + 1;// 动态类型
	private static final int SHARE_URL = TYPE + 1;// 动态分享url

	/**
	 * The order here is also the table's column order, which queryDynamicListOfClassId relies on
	 * when it selects friend_circle_table.* and reads by index.
	 */
	private static final String[] COLUMNS = { "_id", "dynamic_id", "user_id",
			"_content", "voice_url", "voice_duration", "create_location",
			"create_time", "visible_range", "dynamic_type", "share_url" };

	/**
	 * IF NOT EXISTS lets this run on every open without error, but an existing table keeps its old
	 * columns.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(" 
			+ COLUMNS[_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"// _ID,
			+ COLUMNS[DYNAMIC_ID] + " INTEGER,"// DYNAMIC_ID
			+ COLUMNS[USER_ID] + " INTEGER," + COLUMNS[CONTENT] + " VARCHAR,"
			+ COLUMNS[VOICE_URL] + " VARCHAR," + COLUMNS[VOICE_DURATION]
			+ " VARCHAR," + COLUMNS[CREATE_LOCATION] + " VARCHAR,"
			+ COLUMNS[CREATE_TIME] + " VARCHAR," + COLUMNS[VISIBLE_RANGE]
			+ " VARCHAR, " + COLUMNS[TYPE] + " INTEGER," + COLUMNS[SHARE_URL]
			+ " VARCHAR);";

	/**
	 * _id is left out so AUTOINCREMENT assigns it. Returns the new row id, or -1 if SQLite rejects
	 * the insert. dynamic_id has no UNIQUE constraint, so inserting the same id twice gives two
	 * rows.
	 */
	long insert(SQLiteDatabase db, DynamicItem dynamic) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[DYNAMIC_ID], dynamic.getDynamicID());
		values.put(COLUMNS[USER_ID], dynamic.getUserID());
		values.put(COLUMNS[CONTENT], dynamic.getContent());
		values.put(COLUMNS[VOICE_URL], dynamic.getVoiceURL());
		values.put(COLUMNS[VOICE_DURATION], dynamic.getVoiceDuration());
		values.put(COLUMNS[CREATE_LOCATION], dynamic.getCreateLocation());
		values.put(COLUMNS[CREATE_TIME], dynamic.getCreateTime());
		values.put(COLUMNS[VISIBLE_RANGE], dynamic.getVisibleRange());
		values.put(COLUMNS[TYPE], dynamic.getType());
		values.put(COLUMNS[SHARE_URL], dynamic.getShareUrl());

		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Removes every row with this dynamic_id and returns how many were deleted, 0 when none match.
	 */
	int delete(SQLiteDatabase db, int dynamicID) {
		String whereClause = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { dynamicID + "" };
		return db.delete(TABLE_NAME, whereClause, whereArgs);

	}

	/**
	 * Rewrites dynamic_id and share_url on every row still holding oldDynamicID, leaving other
	 * columns as they were, and returns the number of rows changed.
	 */
	int updateID(SQLiteDatabase db, int oldDynamicID, int newDynamicID,String shareUrl) {
		String whereClause = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { oldDynamicID + "" };
		ContentValues values = new ContentValues();
		values.put(COLUMNS[DYNAMIC_ID], newDynamicID);
		values.put(COLUMNS[SHARE_URL], shareUrl);
		return db.update(TABLE_NAME, values,whereClause, whereArgs);

	}

	/**
	 * Any matching row makes this true; the selected columns are never read.
	 */
	boolean isExist(SQLiteDatabase db, int dynamicID) {
		boolean isExist = false;
		String selection = COLUMNS[DYNAMIC_ID] + "=?";
		String[] selectionArgs = { dynamicID + "" };
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
				null, null, null);
		if (cursor.moveToNext()) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}
	
	DynamicItem queryDynamic(SQLiteDatabase db, int dynamicID) {
		DynamicItem dynamic = null;
		String selection = COLUMNS[DYNAMIC_ID] + "=?";
		String[] selectionArgs = { dynamicID + "" };
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
				null, null, null);
		// If several rows share the id, the last one read wins; with no match the result stays
		// null.
		while (cursor.moveToNext()) {
			dynamic = getDynamic(cursor);
		}
		cursor.close();
		return dynamic;
	}
	
	/**
	 * Returns rows whose dynamic_id is below zero, in ascending order, so -5 comes before -1.
	 */
	ArrayList<DynamicItem> queryUnSendDynamic(SQLiteDatabase db) {
		String selection = COLUMNS[DYNAMIC_ID] + "<?";
		String[] selectionArgs = { "0" };
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
				null, null, COLUMNS[DYNAMIC_ID] + " ASC ");
		ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
		while (cursor.moveToNext()) {
			DynamicItem dynamic = getDynamic(cursor);
			dynamics.add(dynamic);
		}
		cursor.close();
		return dynamics;
	}
	
	ArrayList<DynamicItem> queryUnSendDynamic(SQLiteDatabase db,int classId) {
		// classId is matched as a substring of create_location, so classId 5 also matches
		// locations containing 15 or 50.
		String selection = COLUMNS[DYNAMIC_ID] + "<? and "+COLUMNS[CREATE_LOCATION]+" like ?";
		String[] selectionArgs = { "0","%" + classId + "%" };
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
				null, null, COLUMNS[DYNAMIC_ID] + " ASC ");
		ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
		while (cursor.moveToNext()) {
			DynamicItem dynamic = getDynamic(cursor);
			dynamics.add(dynamic);
		}
		cursor.close();
		return dynamics;
	}
	
	ArrayList<DynamicItem> queryDynamicList(SQLiteDatabase db, int currentPage,
			int pageSize) {
		String selection = COLUMNS[DYNAMIC_ID] + ">?";
		String[] selectionArgs = { "0" };
		// Offset is (currentPage - 1) * pageSize: page 3 with size 20 gives limit 20 offset 40.
		// The limit is appended to the orderBy text because this query overload has no limit
		// argument, and ORDER BY comes last in the built SQL.
		String pageStr = " limit " + pageSize + " offset " + (currentPage - 1)
				* pageSize;
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
				null, null, COLUMNS[CREATE_TIME] + " DESC " + pageStr);
		ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
		while (cursor.moveToNext()) {
			DynamicItem dynamic = getDynamic(cursor);
			dynamics.add(dynamic);
		}
		cursor.close();
		return dynamics;
	}

	ArrayList<DynamicItem> queryDynamicList(SQLiteDatabase db, int userID,
			int currentPage, int pageSize) {
		String pageStr = " limit " + pageSize + " offset " + (currentPage - 1)
				* pageSize;
		// The dynamic_id > 0 test keeps rows with zero or negative ids out of a user's list.
		String selection = COLUMNS[USER_ID] + "=? and " + COLUMNS[DYNAMIC_ID]
				+ ">?";
		String selectionArgs[] = { String.valueOf(userID), "0" };
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs,
				null, null, COLUMNS[CREATE_TIME] + " DESC " + pageStr);
		ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
		while (cursor.moveToNext()) {
			DynamicItem dynamic = getDynamic(cursor);
			dynamics.add(dynamic);
		}
		cursor.close();
		return dynamics;
	}

	/**
	 * Sorting all rows by dynamic_id and taking the first gives the smallest id, which can be
	 * negative. An empty table yields 0.
	 */
	int getMinDynamicId(SQLiteDatabase db) {
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null,
				COLUMNS[DYNAMIC_ID] + " ASC");
		int minID = 0;
		if (cursor.moveToNext()) {
			minID = cursor.getInt(DYNAMIC_ID);
		}
		cursor.close();
		return minID;
	}

	/**
	 * Reads by fixed index, so the cursor must hold the columns in COLUMNS order.
	 */
	private DynamicItem getDynamic(Cursor cursor) {
		DynamicItem dynamic = new DynamicItem();
		dynamic.setDynamicID(cursor.getInt(DYNAMIC_ID));
		dynamic.setUserID(cursor.getInt(USER_ID));
		dynamic.setContent(cursor.getString(CONTENT));
		dynamic.setVoiceURL(cursor.getString(VOICE_URL));
		dynamic.setVoiceDuration(cursor.getString(VOICE_DURATION));
		dynamic.setCreateLocation(cursor.getString(CREATE_LOCATION));
		dynamic.setCreateTime(cursor.getString(CREATE_TIME));
		dynamic.setVisibleRange(cursor.getString(VISIBLE_RANGE));
		dynamic.setType(cursor.getInt(TYPE));
		dynamic.setShareUrl(cursor.getString(SHARE_URL));
		return dynamic;
	}
	
	ArrayList<DynamicItem> queryDynamicListOfClassId(SQLiteDatabase db, String classId,
			int currentPage, int pageSize) {
		String pageStr = " limit " + pageSize + " offset " + (currentPage - 1)
				* pageSize;
		// The join has no DISTINCT, so a post linked to the same class more than once in
		// dynamic_category_table is returned once per link.
		String sqlStr = "SELECT friend_circle_table.* "
				+ "FROM friend_circle_table, dynamic_category_table "
				+ "WHERE dynamic_category_table.dynamic_id = friend_circle_table."
						+ COLUMNS[DYNAMIC_ID]+ " and dynamic_category_table.class_id = ? and friend_circle_table."
								+COLUMNS[DYNAMIC_ID]+" >? "
				+ " ORDER BY " + COLUMNS[CREATE_TIME] + " DESC " + pageStr;
		// Logs only the SQL text; the bound classId is not included.
		Helper.log("sqlStr:" + sqlStr);
		String selectionArgs[] = { classId, "0" };
		// classId binds to the first ?, and "0" binds to the dynamic_id lower bound.
		Cursor cursor = db.rawQuery(sqlStr, selectionArgs);
		ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
		while (cursor.moveToNext()) {
			DynamicItem dynamic = getDynamic(cursor);
			dynamics.add(dynamic);
		}
		cursor.close();
		return dynamics;
	}
}
