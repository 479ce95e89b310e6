/*
 * Caches group posts in a database opened with the person id, across the post table, the picture
 * and video tables, a table linking posts to classes and a table of poster names and avatars. Each
 * write keys the child rows on the post's id, so updateDynamicId and deleteDynamic reach them all
 * by that one id. Unsent posts carry negative ids until the server id replaces them. Callers
 * create an instance, use it, then call close.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.database.DatabaseHelper;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicVideo;

import java.util.ArrayList;

/**
 * 圈子动态缓存：保存服务器的动态和还未发送成功的动态（dynamic_id 为负数）及其图片、视频和所属班级，
 * 发送成功后由 updateDynamicId 换成服务器ID
 */
public class FriendCache {
	private static final String CATEGORY_TABLE = "dynamic_category_table";
	private static final String FRIEND_TABLE = "friend_table";
	private static final String CATEGORY_CLASS_ID = "class_id";
	private static final String CATEGORY_DYNAMIC_ID = "dynamic_id";

	/**
	 * Built with the person id; close releases it.
	 */
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	private DynamicTable dynamicTable;

	public FriendCache(Context context, String personId) {
		helper = new DatabaseHelper(context, personId);
		db = helper.getWritableDatabase();
		dynamicTable = new DynamicTable();
	}

	public void close() {
		helper.close();
	}

	/**
	 * 最小的动态ID（未发送的为负数），没有动态时为0
	 */
	public int getMinDynamicId() {
		return dynamicTable.getMinDynamicId(db);
	}

	/**
	 * 保存动态、图片、视频，以及动态所属班级（visibleRange）
	 */
	public void insertDynamic(DynamicItem dynamic) {
		// Runs as one transaction: any exception skips setTransactionSuccessful, and
		// endTransaction then rolls back every row of the post.
		db.beginTransaction();
		try {
			dynamicTable.insert(db, dynamic);
			for (BaseImage image : dynamic.getImagesURL()) {
				ContentValues values = new ContentValues();
				values.put(DynamicImageTable.DYNAMIC_ID, dynamic.getDynamicID());
				values.put(DynamicImageTable.IMAGE_ID, image.getId());
				values.put(DynamicImageTable.SMALL_IMAGE, image.getSmallImage());
				values.put(DynamicImageTable.BIG_IMAGE, image.getBigImage());
				values.put(DynamicImageTable.WIDTH, image.getWidth());
				values.put(DynamicImageTable.HEIGHT, image.getHeight());
				db.insert(DynamicImageTable.TABLE_NAME, null, values);
			}
			DynamicVideo video = dynamic.getVideoItem();
			// A post with no video adds no video row.
			if (video != null) {
				ContentValues values = new ContentValues();
				values.put(DynamicVideoTable.DYNAMIC_ID, dynamic.getDynamicID());
				values.put(DynamicVideoTable.PATH, video.getPath());
				values.put(DynamicVideoTable.THUMB_PATH, video.getThumbPath());
				values.put(DynamicVideoTable.DURATION, video.getDuration());
				db.insert(DynamicVideoTable.TABLE_NAME, null, values);
			}
			// Links the post to its class through visibleRange, which the editor fills with the
			// class id.
			ContentValues category = new ContentValues();
			category.put(CATEGORY_CLASS_ID, dynamic.getVisibleRange());
			category.put(CATEGORY_DYNAMIC_ID, dynamic.getDynamicID());
			db.insert(CATEGORY_TABLE, null, category);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 发送成功：本地ID换成服务器ID，并记下分享地址
	 */
	public void updateDynamicId(int oldId, int newId, String shareUrl) {
		// Each table is re-keyed by its own statement, moving every row with oldId to newId.
		String[] whereArgs = { String.valueOf(oldId) };
		dynamicTable.updateID(db, oldId, newId, shareUrl);
		ContentValues imageValues = new ContentValues();
		imageValues.put(DynamicImageTable.DYNAMIC_ID, newId);
		db.update(DynamicImageTable.TABLE_NAME, imageValues, DynamicImageTable.DYNAMIC_ID + "=?", whereArgs);
		ContentValues videoValues = new ContentValues();
		videoValues.put(DynamicVideoTable.DYNAMIC_ID, newId);
		db.update(DynamicVideoTable.TABLE_NAME, videoValues, DynamicVideoTable.DYNAMIC_ID + "=?", whereArgs);
		ContentValues categoryValues = new ContentValues();
		categoryValues.put(CATEGORY_DYNAMIC_ID, newId);
		db.update(CATEGORY_TABLE, categoryValues, CATEGORY_DYNAMIC_ID + "=?", whereArgs);
	}

	public void deleteDynamic(int dynamicId) {
		String[] whereArgs = { String.valueOf(dynamicId) };
		// Removes the post and every row keyed on its id.
		dynamicTable.delete(db, dynamicId);
		db.delete(DynamicImageTable.TABLE_NAME, DynamicImageTable.DYNAMIC_ID + "=?", whereArgs);
		db.delete(DynamicVideoTable.TABLE_NAME, DynamicVideoTable.DYNAMIC_ID + "=?", whereArgs);
		db.delete(CATEGORY_TABLE, CATEGORY_DYNAMIC_ID + "=?", whereArgs);
	}

	/**
	 * 保存服务器返回的动态，已有的先删除再保存；发布者的名字和头像存入 friend_table
	 */
	public void saveDynamicList(ArrayList<DynamicItem> list) {
		for (DynamicItem dynamic : list) {
			// Deleting first means saving the same server post twice replaces it instead of
			// duplicating its picture, video and class rows.
			deleteDynamic(dynamic.getDynamicID());
			insertDynamic(dynamic);
			String[] whereArgs = { String.valueOf(dynamic.getUserID()) };
			// Keeps one friend_table row per user, overwritten with the name and avatar from the
			// latest post.
			db.delete(FRIEND_TABLE, "user_id=?", whereArgs);
			ContentValues values = new ContentValues();
			values.put("user_id", dynamic.getUserID());
			values.put("nick_name", dynamic.getNickName());
			values.put("head_url", dynamic.getUserHeadURL());
			db.insert(FRIEND_TABLE, null, values);
		}
	}

	/**
	 * 某个班级已发送的动态（分页，新的在前），带图片、视频和发布者的名字、头像
	 */
	public ArrayList<DynamicItem> queryDynamicList(String classId, int currentPage, int pageSize) {
		ArrayList<DynamicItem> list = dynamicTable.queryDynamicListOfClassId(db, classId, currentPage, pageSize);
		for (DynamicItem dynamic : list) {
			dynamic.setImagesURL(queryImages(dynamic.getDynamicID()));
			dynamic.setVideoItem(queryVideo(dynamic.getDynamicID()));
			// Name and avatar come from friend_table; if the user has no row they stay as the post
			// table returned them.
			Cursor cursor = db.query(FRIEND_TABLE, new String[] { "nick_name", "head_url" }, "user_id=?",
					new String[] { String.valueOf(dynamic.getUserID()) }, null, null, null);
			if (cursor.moveToFirst()) {
				dynamic.setNickName(cursor.getString(0));
				dynamic.setUserHeadURL(cursor.getString(1));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 某个班级中还未发送成功的动态，带图片和视频
	 */
	public ArrayList<DynamicItem> queryUnSendDynamic(String classId) {
		ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
		for (DynamicItem dynamic : dynamicTable.queryUnSendDynamic(db)) {
			// Filters in memory; a null classId matches nothing and gives an empty list.
			if (classId != null && classId.equals(dynamic.getVisibleRange())) {
				dynamic.setImagesURL(queryImages(dynamic.getDynamicID()));
				dynamic.setVideoItem(queryVideo(dynamic.getDynamicID()));
				list.add(dynamic);
			}
		}
		return list;
	}

	private ArrayList<BaseImage> queryImages(int dynamicId) {
		Cursor cursor = db.query(DynamicImageTable.TABLE_NAME, null, DynamicImageTable.DYNAMIC_ID + "=?",
				new String[] { String.valueOf(dynamicId) }, null, null, DynamicImageTable._ID + " ASC");
		ArrayList<BaseImage> images = new ArrayList<BaseImage>();
		while (cursor.moveToNext()) {
			BaseImage image = new BaseImage();
			image.setId(cursor.getInt(cursor.getColumnIndex(DynamicImageTable.IMAGE_ID)));
			image.setSmallImage(cursor.getString(cursor.getColumnIndex(DynamicImageTable.SMALL_IMAGE)));
			image.setBigImage(cursor.getString(cursor.getColumnIndex(DynamicImageTable.BIG_IMAGE)));
			image.setWidth(cursor.getInt(cursor.getColumnIndex(DynamicImageTable.WIDTH)));
			image.setHeight(cursor.getInt(cursor.getColumnIndex(DynamicImageTable.HEIGHT)));
			images.add(image);
		}
		cursor.close();
		return images;
	}

	private DynamicVideo queryVideo(int dynamicId) {
		Cursor cursor = db.query(DynamicVideoTable.TABLE_NAME, null, DynamicVideoTable.DYNAMIC_ID + "=?",
				new String[] { String.valueOf(dynamicId) }, null, null, null);
		DynamicVideo video = null;
		// Only the first row is read; no row yields null, meaning the post has no video.
		if (cursor.moveToFirst()) {
			video = new DynamicVideo();
			video.setPath(cursor.getString(cursor.getColumnIndex(DynamicVideoTable.PATH)));
			video.setThumbPath(cursor.getString(cursor.getColumnIndex(DynamicVideoTable.THUMB_PATH)));
			video.setDuration(cursor.getString(cursor.getColumnIndex(DynamicVideoTable.DURATION)));
		}
		cursor.close();
		return video;
	}
}
