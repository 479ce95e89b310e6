/*
 * Reads and writes one person's downloaded study items in study_table, through a DatabaseHelper
 * built with that person's id. The constructor opens a writable database immediately, and every
 * method uses it until close releases the helper, so an instance must not be used after close.
 * Rows are identified by study id together with file type.
 */
package com.norvetra.activity.study.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * 当前用户已下载的学习项（study_table），用完调用 close
 */
public class StudyCache {

	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public StudyCache(Context context, String personId) {
		helper = new DatabaseHelper(context, personId);
		db = helper.getWritableDatabase();
	}

	/**
	 * 全部已下载的学习项，最近下载的在前
	 */
	public ArrayList<StudyItem> query() {
		ArrayList<StudyItem> list = new ArrayList<StudyItem>();
		// Sorted by _id descending, so the latest inserted row comes first. Because insert deletes
		// and re-adds, saving an item again moves it to the top.
		Cursor cursor = db.query(StudyTable.TABLE_NAME, null, null, null, null, null, StudyTable._ID + " DESC");
		while (cursor.moveToNext()) {
			StudyItem item = new StudyItem();
			item.setId(cursor.getString(cursor.getColumnIndex(StudyTable.STUDY_ID)));
			item.setTitle(cursor.getString(cursor.getColumnIndex(StudyTable.TITLE)));
			item.setImageUrl(cursor.getString(cursor.getColumnIndex(StudyTable.IMAGE_URL)));
			item.setUrlPath(cursor.getString(cursor.getColumnIndex(StudyTable.URL_PATH)));
			item.setFileType(cursor.getInt(cursor.getColumnIndex(StudyTable.FILE_TYPE)));
			item.setDuration(cursor.getString(cursor.getColumnIndex(StudyTable.DURATION)));
			item.setDesc(cursor.getString(cursor.getColumnIndex(StudyTable.DESC)));
			item.setCreateTime(cursor.getString(cursor.getColumnIndex(StudyTable.CREATE_TIME)));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * 保存学习项，已有的同一项被替换
	 */
	public void insert(StudyItem item) {
		// Deleting first keeps a single row per study id and file type.
		delete(item);
		ContentValues values = new ContentValues();
		values.put(StudyTable.STUDY_ID, item.getId());
		values.put(StudyTable.TITLE, item.getTitle());
		values.put(StudyTable.IMAGE_URL, item.getImageUrl());
		values.put(StudyTable.URL_PATH, item.getUrlPath());
		values.put(StudyTable.FILE_TYPE, item.getFileType());
		values.put(StudyTable.DURATION, item.getDuration());
		values.put(StudyTable.DESC, item.getDesc());
		values.put(StudyTable.CREATE_TIME, item.getCreateTime());
		db.insert(StudyTable.TABLE_NAME, null, values);
	}

	public void delete(StudyItem item) {
		// Both id and file type must match, so the same id under another type is kept.
		db.delete(StudyTable.TABLE_NAME, StudyTable.STUDY_ID + "=? AND " + StudyTable.FILE_TYPE + "=?",
				new String[]{item.getId(), String.valueOf(item.getFileType())});
	}

	public void close() {
		helper.close();
	}
}
