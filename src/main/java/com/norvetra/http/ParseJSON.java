/*
 * Reads the shared ResultCode and ErrorInfo fields and turns the album and study-list responses
 * into list models. readBase is also used by LoginParse and MediaWorkParse, so every model starts
 * with the same code and error handling. baseModel then decides success and shows the server's
 * message on failure.
 */
package com.norvetra.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvetra.activity.more.favorite.AlbumItem;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemModel;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseModel;
import com.norvetra.util.Helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 接口数据解析
 */
public class ParseJSON {

    /**
     * 公共部分：ResultCode 和 ErrorInfo
     */
    public static BaseModel baseValidate(JSONObject jsonObject) {
        BaseModel model = new BaseModel();
        readBase(jsonObject, model);
        return model;
    }

    static void readBase(JSONObject jsonObject, BaseModel model) {
        // A missing ResultCode reads as 0, which baseModel treats as failure.
        model.setCode(jsonObject.optInt("ResultCode"));
        model.setErrorInfo(jsonObject.optString("ErrorInfo"));
    }

    /**
     * 成功返回 true；失败时提示服务器给出的错误信息
     */
    public static boolean baseModel(Context context, BaseModel model) {
        if (model == null) {
            return false;
        }
        // Only code 1 counts as success; a null model counts as failure.
        if (model.getCode() == 1) {
            return true;
        }
        // A failure with an empty ErrorInfo returns false without showing anything.
        if (!TextUtils.isEmpty(model.getErrorInfo())) {
            Helper.toast(context, model.getErrorInfo());
        }
        return false;
    }

    /**
     * 我的相册：Result 为分类数组 {Title, Images[{Id, SmallImage, BigImage, Width, Height, CreateTime}]}
     */
    public static BaseList<AlbumItem> parseMyAlbum(JSONObject jsonObject) {
        BaseList<AlbumItem> model = new BaseList<AlbumItem>();
        readBase(jsonObject, model);
        ArrayList<AlbumItem> list = new ArrayList<AlbumItem>();
        JSONArray folders = jsonObject.optJSONArray("Result");
        // A missing Result leaves the list empty but still sets it, so getList is not null.
        for (int i = 0; folders != null && i < folders.length(); i++) {
            JSONObject folder = folders.optJSONObject(i);
            AlbumItem album = new AlbumItem();
            album.setTitle(folder.optString("Title"));
            JSONArray images = folder.optJSONArray("Images");
            for (int j = 0; images != null && j < images.length(); j++) {
                JSONObject obj = images.optJSONObject(j);
                BaseImage image = new BaseImage();
                image.setId(obj.optInt("Id"));
                image.setSmallImage(obj.optString("SmallImage"));
                image.setBigImage(obj.optString("BigImage"));
                image.setWidth(obj.optInt("Width"));
                image.setHeight(obj.optInt("Height"));
                image.setCreateTime(obj.optString("CreateTime"));
                album.getFolderData().add(image);
            }
            // 空分类不显示
            if (album.getFolderData().size() > 0) {
                // Albums keep the server's order, and only empty ones are skipped.
                list.add(album);
            }
        }
        model.setList(list);
        return model;
    }

    /**
     * 学习列表：Result {HomeworkType, AllowDownload, List[学习项]}，学习项的键与 StudyItem 的字段名一致
     * （Id, Title, ImageUrl, UrlPath, FileType, NewCount, Duration, CreateTime, Desc）
     */
    public static StudyItemModel parseStudyList(JSONObject jsonObject) {
        StudyItemModel model = new StudyItemModel();
        readBase(jsonObject, model);
        // Only the items are mapped with Gson; HomeworkType and AllowDownload are read by hand.
        ArrayList<StudyItem> list = null;
        JSONObject result = jsonObject.optJSONObject("Result");
        if (result != null) {
            model.setHomeworkType(result.optInt("HomeworkType"));
            model.setAllowDownload(result.optInt("AllowDownload"));
            JSONArray array = result.optJSONArray("List");
            if (array != null) {
                // Gson matches keys to StudyItem field names, so renaming a field silently leaves
                // that value at its default. Keys with no matching field are ignored.
                list = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<StudyItem>>() {}.getType());
            }
        }
        // A missing Result or List still gives an empty list, never null.
        model.setList(list == null ? new ArrayList<StudyItem>() : list);
        return model;
    }
}
