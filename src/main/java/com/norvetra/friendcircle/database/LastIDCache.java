/*
 * Keeps, per user id, the newest post id seen, in a private preferences file, so incoming ids can
 * be compared with it.
 */
package com.norvetra.friendcircle.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每个用户看过的最新圈子动态ID，用来判断圈子是否有新动态
 */
public class LastIDCache {
	private static final String PREFERENCES_NAME = "last_id_cache";
	private static final String DYNAMIC_KEY = "dynamic_";

	public static int getLastByDynamic(Context context, String userId) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A user with no record gets 0, so any positive id counts as newer.
		return sp.getInt(DYNAMIC_KEY + userId, 0);
	}

	/**
	 * 只记录更大的ID，翻页加载的旧动态不会把记录改小
	 */
	public static void setLastByDynamic(Context context, String userId, int lastId) {
		// E.g. with 120 stored, 150 is saved and 90 is ignored; apply writes without waiting for
		// the disk.
		if (lastId > getLastByDynamic(context, userId)) {
			SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			sp.edit().putInt(DYNAMIC_KEY + userId, lastId).apply();
		}
	}
}
