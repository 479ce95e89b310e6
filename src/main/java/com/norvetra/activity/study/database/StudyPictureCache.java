/*
 * Stores the picture books one person recorded, in study_picture_table through a DatabaseHelper
 * opened for that person's id. New local books take negative picture ids from getMinPictureId and
 * are saved with insert. After upload, updateCacheBookId adds the server book id and share address
 * to the same row, and queryShareUrlById reads that address back. The database opens writable in
 * the constructor and stays open until close.
 */
package com.norvetra.activity.study.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * 当前用户录制保存的绘本（study_picture_table），本地编号为负数（-1、-2 ...），用完调用 close
 */
public class StudyPictureCache {

	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public StudyPictureCache(Context context, String personId) {
		helper = new DatabaseHelper(context, personId);
		db = helper.getWritableDatabase();
	}

	/**
	 * 全部录制的绘本，最近保存的在前
	 */
	public ArrayList<StudyPictureItem> query() {
		ArrayList<StudyPictureItem> list = new ArrayList<StudyPictureItem>();
		Cursor cursor = db.query(StudyPictureTable.TABLE_NAME, null, null, null, null, null,
				StudyPictureTable._ID + " DESC");
		while (cursor.moveToNext()) {
			// getItem maps every column except share_url, so listed items carry no share address;
			// queryShareUrlById reads it.
			list.add(getItem(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * 本地编号为 id 的绘本，没有时返回 null
	 */
	public StudyPictureItem getStudyItem(String id) {
		StudyPictureItem item = null;
		// Only the first matching row is read.
		Cursor cursor = db.query(StudyPictureTable.TABLE_NAME, null, StudyPictureTable.PICTURE_ID + "=?",
				new String[]{id}, null, null, null);
		if (cursor.moveToNext()) {
			item = getItem(cursor);
		}
		cursor.close();
		return item;
	}

	public void insert(StudyPictureItem item) {
		ContentValues values = new ContentValues();
		// The item id must be a decimal integer string, because Integer.valueOf throws
		// NumberFormatException otherwise. It is stored as an integer to match the column.
		values.put(StudyPictureTable.PICTURE_ID, Integer.valueOf(item.getId()));
		values.put(StudyPictureTable.RES_ID, item.getResId());
		values.put(StudyPictureTable.TITLE, item.getTitle());
		values.put(StudyPictureTable.IMAGE_URL, item.getImageUrl());
		values.put(StudyPictureTable.FILE_TYPE, item.getFileType());
		values.put(StudyPictureTable.DURATION, item.getDuration());
		values.put(StudyPictureTable.CREATE_TIME, item.getTime());
		db.insert(StudyPictureTable.TABLE_NAME, null, values);
	}

	public void delete(StudyPictureItem item) {
		// Removes every row with this picture id.
		db.delete(StudyPictureTable.TABLE_NAME, StudyPictureTable.PICTURE_ID + "=?", new String[]{item.getId()});
	}

	/**
	 * 新绘本的本地编号：比现有最小编号（且不大于 0）再小 1
	 */
	public int getMinPictureId() {
		int minId = 0;
		Cursor cursor = db.rawQuery("SELECT MIN(" + StudyPictureTable.PICTURE_ID + ") FROM "
				+ StudyPictureTable.TABLE_NAME, null);
		// MIN over an empty table yields one null row, so minId stays 0.
		if (cursor.moveToNext() && !cursor.isNull(0)) {
			// Clamping at 0 keeps new ids negative. An empty table gives -1, a smallest id of -3
			// gives -4, and a smallest id of 5 gives -1.
			minId = Math.min(cursor.getInt(0), 0);
		}
		cursor.close();
		return minId - 1;
	}

	/**
	 * 上传后记录服务器绘本ID和分享地址
	 */
	public void updateCacheBookId(int id, int bookId, String shareUrl) {
		ContentValues values = new ContentValues();
		values.put(StudyPictureTable.RES_ID, bookId);
		values.put(StudyPictureTable.SHARE_URL, shareUrl);
		// Matches by local picture id; if no row has that id, nothing changes.
		db.update(StudyPictureTable.TABLE_NAME, values, StudyPictureTable.PICTURE_ID + "=?",
				new String[]{String.valueOf(id)});
	}

	/**
	 * 分享地址，没有时返回 null
	 */
	public String queryShareUrlById(int id) {
		String shareUrl = null;
		Cursor cursor = db.query(StudyPictureTable.TABLE_NAME, new String[]{StudyPictureTable.SHARE_URL},
				StudyPictureTable.PICTURE_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
		if (cursor.moveToNext()) {
			shareUrl = cursor.getString(0);
		}
		cursor.close();
		return shareUrl;
	}

	public void close() {
		helper.close();
	}

	private StudyPictureItem getItem(Cursor cursor) {
		StudyPictureItem item = new StudyPictureItem();
		// The integer id is turned back into a string, so -2 becomes "-2", the form that
		// getStudyItem and delete take.
		item.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(StudyPictureTable.PICTURE_ID))));
		item.setResId(cursor.getInt(cursor.getColumnIndex(StudyPictureTable.RES_ID)));
		item.setTitle(cursor.getString(cursor.getColumnIndex(StudyPictureTable.TITLE)));
		item.setImageUrl(cursor.getString(cursor.getColumnIndex(StudyPictureTable.IMAGE_URL)));
		item.setFileType(cursor.getInt(cursor.getColumnIndex(StudyPictureTable.FILE_TYPE)));
		item.setDuration(cursor.getString(cursor.getColumnIndex(StudyPictureTable.DURATION)));
		item.setTime(cursor.getString(cursor.getColumnIndex(StudyPictureTable.CREATE_TIME)));
		return item;
	}
}
