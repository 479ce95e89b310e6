package com.norvetra.activity.home;

import com.norvetra.base.model.BaseList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 首页接口解析：Result 为功能入口数组
 */
public class HomeParse {

    public static BaseList<HomeItem> parseHomeItem(JSONObject jsonObject) {
        BaseList<HomeItem> model = new BaseList<HomeItem>();
        model.setCode(jsonObject.optInt("ResultCode"));
        model.setErrorInfo(jsonObject.optString("ErrorInfo"));
        ArrayList<HomeItem> list = new ArrayList<HomeItem>();
        JSONArray array = jsonObject.optJSONArray("Result");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            HomeItem item = new HomeItem();
            item.setType(obj.optInt("Type"));
            item.setTitle(obj.optString("Title"));
            item.setImageURL(obj.optString("ImageUrl"));
            item.setUrl(obj.optString("Url"));
            item.setContent(obj.optString("Content"));
            item.setLastId(obj.optInt("LastId"));
            item.setMessageNum(obj.optInt("New"));
            list.add(item);
        }
        model.setList(list);
        return model;
    }
}
