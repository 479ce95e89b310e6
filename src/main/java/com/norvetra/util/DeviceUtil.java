/*
 * Reads two device values: the screen width in pixels from the current resources, and the
 * ANDROID_ID secure setting wrapped in a one-key JSON string.
 */
package com.norvetra.util;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

    /**
     * 屏幕宽度(像素)
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 友盟集成测试用的设备信息: {"device_id":"..."}
     */
    public static String getUmengDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            // If ANDROID_ID is null, org.json drops the key and the result is {}.
            json.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
