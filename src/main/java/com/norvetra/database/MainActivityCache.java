/*
 * Per-user list caches for the home screen tabs, stored as Gson JSON strings in one private
 * SharedPreferences file. Each public getter and saver builds its key as a fixed prefix plus the
 * user name, e.g. user name abc gives home_list_abc, and then delegates to getList or saveList.
 * Saving the two grouped lists also removes their old grouped keys in the same edit, so the old
 * getters return empty lists after the first save.
 */
package com.norvetra.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norvetra.activity.home.HomeItem;
import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.more.TableLineItem;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.util.Helper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页四个标签列表的本地缓存，按用户名分别保存（SharedPreferences 中的 JSON）。
 * 家校、我的两页的旧版数据按分组保存（ArrayList<ArrayList<JxItem>>），保存新数据时删除旧数据。
 */
public class MainActivityCache {

    private static final String SHARE_NAME = "main_activity_cache";

    private static final String HOME_LIST = "home_list_";
    private static final String STUDY_LIST = "study_list_";
    private static final String JX_LIST = "jx_list_";
    private static final String ME_LIST = "me_list_";
    private static final String JX_LIST_OLD = "jx_list_old_";
    private static final String ME_LIST_OLD = "me_list_old_";

    public static List<HomeItem> getHomeList(Context context, String userName) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds HomeItem
        // objects rather than generic maps.
        return getList(context, HOME_LIST + userName, new TypeToken<ArrayList<HomeItem>>() {}.getType());
    }

    public static void saveHomeLocal(Context context, String userName, ArrayList<HomeItem> list) {
        saveList(context, HOME_LIST + userName, list, null);
    }

    public static List<StudyItem> getStudyList(Context context, String userName) {
        return getList(context, STUDY_LIST + userName, new TypeToken<ArrayList<StudyItem>>() {}.getType());
    }

    public static void saveStudyLocal(Context context, String userName, ArrayList<StudyItem> list) {
        saveList(context, STUDY_LIST + userName, list, null);
    }

    public static List<TableLineItem> getJXList(Context context, String userName) {
        return getList(context, JX_LIST + userName, new TypeToken<ArrayList<TableLineItem>>() {}.getType());
    }

    public static void saveJXLocal(Context context, String userName, List<TableLineItem> list) {
        saveList(context, JX_LIST + userName, list, JX_LIST_OLD + userName);
    }

    public static List<TableLineItem> getMeList(Context context, String userName) {
        return getList(context, ME_LIST + userName, new TypeToken<ArrayList<TableLineItem>>() {}.getType());
    }

    public static void saveMeLocal(Context context, String userName, List<TableLineItem> list) {
        saveList(context, ME_LIST + userName, list, ME_LIST_OLD + userName);
    }

    /**
     * 旧版按分组保存的家校列表，没有时为空列表
     */
    public static ArrayList<ArrayList<JxItem>> getJXListOld(Context context, String userName) {
        return getList(context, JX_LIST_OLD + userName, new TypeToken<ArrayList<ArrayList<JxItem>>>() {}.getType());
    }

    /**
     * 旧版按分组保存的我的列表，没有时为空列表
     */
    public static ArrayList<ArrayList<JxItem>> getMeListOld(Context context, String userName) {
        return getList(context, ME_LIST_OLD + userName, new TypeToken<ArrayList<ArrayList<JxItem>>>() {}.getType());
    }

    /**
     * 读取列表；没有保存过或数据无法解析时返回空列表
     */
    private static <E> ArrayList<E> getList(Context context, String key, Type type) {
        // The unchecked result is only as correct as the type passed in, so each caller pairs its
        // key with the matching TypeToken; a missing key yields the empty default and skips
        // parsing.
        String json = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getString(key, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                ArrayList<E> list = new Gson().fromJson(json, type);
                // Gson returns null for the JSON text null, which is what saveList writes for a
                // null list; that case also falls through to an empty list.
                if (list != null) {
                    return list;
                }
            } catch (JsonParseException e) {
                Helper.log("MainActivityCache", "parse " + key + " failed: " + e.getMessage());
            }
        }
        // A new list is created on each call, so callers may modify it.
        return new ArrayList<E>();
    }

    /**
     * 保存列表，oldKey 不为空时同时删除该旧版数据
     */
    private static void saveList(Context context, String key, List<?> list, String oldKey) {
        // The put and the optional remove go through one editor, so they are applied together.
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, new Gson().toJson(list));
        if (oldKey != null) {
            editor.remove(oldKey);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }
}
