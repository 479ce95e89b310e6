package com.norvetra.http;

import android.content.Context;
import android.text.TextUtils;

import com.norvetra.base.model.BaseModel;
import com.norvetra.util.Helper;

import org.json.JSONObject;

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
        if (model.getCode() == 1) {
            return true;
        }
        if (!TextUtils.isEmpty(model.getErrorInfo())) {
            Helper.toast(context, model.getErrorInfo());
        }
        return false;
    }

    /**
     * 我的相册：Result 为分类数组 {Title, Images[{Id, SmallImage, BigImage, Width, Height, CreateTime}]}
     */
    public static com.norvetra.base.model.BaseList<com.norvetra.activity.more.favorite.AlbumItem> parseMyAlbum(JSONObject jsonObject) {
        com.norvetra.base.model.BaseList<com.norvetra.activity.more.favorite.AlbumItem> model =
                new com.norvetra.base.model.BaseList<com.norvetra.activity.more.favorite.AlbumItem>();
        readBase(jsonObject, model);
        java.util.ArrayList<com.norvetra.activity.more.favorite.AlbumItem> list = new java.util.ArrayList<com.norvetra.activity.more.favorite.AlbumItem>();
        org.json.JSONArray folders = jsonObject.optJSONArray("Result");
        for (int i = 0; folders != null && i < folders.length(); i++) {
            JSONObject folder = folders.optJSONObject(i);
            com.norvetra.activity.more.favorite.AlbumItem album = new com.norvetra.activity.more.favorite.AlbumItem();
            album.setTitle(folder.optString("Title"));
            org.json.JSONArray images = folder.optJSONArray("Images");
            for (int j = 0; images != null && j < images.length(); j++) {
                JSONObject obj = images.optJSONObject(j);
                com.norvetra.activity.more.favorite.BaseImage image = new com.norvetra.activity.more.favorite.BaseImage();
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
    public static com.norvetra.activity.study.model.StudyItemModel parseStudyList(JSONObject jsonObject) {
        com.norvetra.activity.study.model.StudyItemModel model = new com.norvetra.activity.study.model.StudyItemModel();
        readBase(jsonObject, model);
        java.util.ArrayList<com.norvetra.activity.study.model.StudyItem> list = null;
        JSONObject result = jsonObject.optJSONObject("Result");
        if (result != null) {
            model.setHomeworkType(result.optInt("HomeworkType"));
            model.setAllowDownload(result.optInt("AllowDownload"));
            org.json.JSONArray array = result.optJSONArray("List");
            if (array != null) {
                list = new com.google.gson.Gson().fromJson(array.toString(),
                        new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.norvetra.activity.study.model.StudyItem>>() {
                        }.getType());
            }
        }
        model.setList(list == null ? new java.util.ArrayList<com.norvetra.activity.study.model.StudyItem>() : list);
        return model;
    }
}
