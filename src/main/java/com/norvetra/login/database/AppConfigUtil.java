/*
 * Stores and reads a few app-wide display settings (logo image path, app title, invite text and
 * invite link) as strings in one private SharedPreferences file, and can also export the launcher
 * icon to an image file. Each getter and setter opens the same preference file by name on every
 * call, and each getter reads the key its paired setter writes; the class itself holds no state.
 */
package com.norvetra.login.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class AppConfigUtil {
    /**
     * Name of the preference file every method opens; changing it hides all values saved under the
     * old name.
     */
    public static final String SHARE_USER = "ihimee_share_info" ;

    public static final String LOGO_TITLE = "ihimee_logo_title";

    public static final String LOGO_PATH = "ihimee_logo_imagepath";

    public static final String INVITE_DESC = "ihimee_invite_desc";

    public static final String INVITE_URL = "ihimee_logo_invite_url";

    /**
     * 保存logo图片地址
     */
    public static void saveLogoImage(Context context,String logoPath){
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(LOGO_PATH, logoPath);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after already sees the new value.
        edit.apply();
    }

    /**
     * 获取logo图片地址
     */
    public static String getLogoImage(Context context){
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        return share.getString(LOGO_PATH,"");
    }

    public static String getAppName(Context context){
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        // Unlike the other getters, this one falls back to the app_name string resource rather
        // than an empty string when no title is stored.
        return share.getString(LOGO_TITLE,context.getString(R.string.app_name));
    }
    public static void saveAppName(Context context,String appName){
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = share.edit();
        mEditor.putString(LOGO_TITLE, appName);
        mEditor.apply();
    }

    /**
     * 获取社交邀请描述
     */
    public static String getInviteDesc(Context context){
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        return share.getString(INVITE_DESC,"");
    }

    public static void saveInviteDesc(Context context,String invite_desc){
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = share.edit();
        mEditor.putString(INVITE_DESC, invite_desc);
        mEditor.apply();
    }

    public static String getInviteUrl(Context context){
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        return share.getString(INVITE_URL,"");
    }

    public static void saveInviteUrl(Context context,String invite_url){
        SharedPreferences share = context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = share.edit();
        mEditor.putString(INVITE_URL, invite_url);
        mEditor.apply();
    }

    /**
     * Decodes the launcher icon and writes it to the path from Helper.getTempImagePath(), then
     * returns that path, or an empty string when Helper.savePic reports failure.
     */
    public static String getAppLogoPath(Context context){
        String avatarPath = Helper.getTempImagePath();
        Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        boolean saved = Helper.savePic(srcBitmap, avatarPath);
        if (srcBitmap != null) {
            // The bitmap is only needed for the save, so it is recycled right after; recycling is
            // skipped when decoding returned null.
            srcBitmap.recycle();
        }
        if (!saved) {
            avatarPath = "";
        }
        return avatarPath;
    }
}
