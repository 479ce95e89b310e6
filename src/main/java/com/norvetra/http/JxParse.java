/*
 * Turns the grouped function list in Result into one flat list of rows for a grouped table. Each
 * group starts with a divider row. Its items follow, each tagged with its position in the group
 * and with a row type chosen from its function type.
 */
package com.norvetra.http;

import com.norvetra.activity.more.TableLineItem;
import com.norvetra.notice.FunctionType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校/我的 列表解析：Result 为分组数组，每组为一组功能项
 */
public class JxParse {

    /**
     * 每组前加一个分隔行，组内按位置标记 SINGLE/TOP/MIDDLE/BOTTOM；个人信息类型为头像行
     */
    public static List<TableLineItem> parseLineItem(JSONObject jsonObject) {
        List<TableLineItem> itemList = new ArrayList<TableLineItem>();
        JSONArray groups = jsonObject.optJSONArray("Result");
        // A missing Result yields an empty list. An element that is not an array is skipped, and
        // no divider is added for it.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONArray group = groups.optJSONArray(i);
            if (group == null) {
                continue;
            }
            // An empty group still adds this divider, with no rows after it.
            TableLineItem gap = new TableLineItem();
            gap.setItemType(TableLineItem.ItemType.DIVIDER);
            itemList.add(gap);
            int groupSize = group.length();
            for (int j = 0; j < groupSize; j++) {
                JSONObject obj = group.optJSONObject(j);
                TableLineItem item = new TableLineItem();
                // The position decides the row shape. With 3 items the types are TOP, MIDDLE,
                // BOTTOM; with 2 they are TOP, BOTTOM; with 1 the item is SINGLE.
                if (groupSize == 1) {
                    item.setGroupType(TableLineItem.GroupType.SINGLE);
                } else if (j == 0) {
                    item.setGroupType(TableLineItem.GroupType.TOP);
                } else if (j == groupSize - 1) {
                    item.setGroupType(TableLineItem.GroupType.BOTTOM);
                } else {
                    item.setGroupType(TableLineItem.GroupType.MIDDLE);
                }
                item.setFunType(obj.optInt("Type"));
                item.setTitle(obj.optString("Title"));
                item.setIconUrl(obj.optString("ImageUrl"));
                item.setWebUrl(obj.optString("Url"));
                item.setLastId(obj.optInt("LastId"));
                // The unread count becomes a flag, so New 7 gives 1 and New 0, a negative or a
                // missing value gives 0.
                item.setMessage(obj.optInt("New") > 0 ? 1 : 0);
                // This must follow setFunType because the row type is chosen from the stored
                // function type.
                item.setItemType(item.getFunType() == FunctionType.MY_PERSON_INFO ? TableLineItem.ItemType.AVATAR : TableLineItem.ItemType.NORMAL);
                itemList.add(item);
            }
        }
        return itemList;
    }
}
