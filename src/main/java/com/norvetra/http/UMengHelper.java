/*
 * Sends named analytics events through MobclickAgent. Some events carry a single label: the study
 * item type, the dynamic type or the share platform.
 */
package com.norvetra.http;

import android.content.Context;

import com.norvetra.activity.study.model.StudyItemType;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件
 */
public class UMengHelper {

    public static void login(Context context) {
        MobclickAgent.onEvent(context, "login");
    }

    public static void studyItem(Context context, StudyItemType type) {
        // The label is the enum constant's name, so renaming a StudyItemType constant changes the
        // reported value.
        MobclickAgent.onEvent(context, "study_item", type.name());
    }

    public static void studyDownload(Context context, StudyItemType type) {
        MobclickAgent.onEvent(context, "study_download", type.name());
    }

    public static void friendCircle(Context context, int dynamicType) {
        // The number is sent as its decimal text, for example 3 becomes "3".
        MobclickAgent.onEvent(context, "friend_circle", String.valueOf(dynamicType));
    }

    public static void share(Context context, String platformName) {
        MobclickAgent.onEvent(context, "share", platformName);
    }
}
