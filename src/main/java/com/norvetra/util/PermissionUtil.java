/*
 * Shows non-cancellable confirm dialogs that explain why a permission is needed, and opens the
 * system screens where the user can grant it. Both dialog methods go through showDialog and differ
 * only in the title resource; the DialogUtil listener receives the user's choice. Both settings
 * methods go through start, which adds the new-task flag when needed.
 */
package com.norvetra.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ihimee.chs.R;

/**
 * 权限说明框, 打开系统设置
 */
public class PermissionUtil {

    public static void showPermissionDialog(Context context, String msg, DialogUtil.AlertDialogListener listener) {
        showDialog(context, context.getString(R.string.util_permission_title), msg, listener);
    }

    public static void showLocationPermissionDialog(Context context, String msg, DialogUtil.AlertDialogListener listener) {
        showDialog(context, context.getString(R.string.util_location_title), msg, listener);
    }

    /**
     * 不可取消: 只能通过两个按钮之一关闭, 调用方总能得到回调
     */
    private static void showDialog(Context context, String title, String msg, DialogUtil.AlertDialogListener listener) {
        // The OK and cancel labels come from string resources, and the title is set after
        // DialogUtil has built the dialog.
        Dialog dialog = DialogUtil.getDialog(context, msg, context.getString(R.string.util_sure),
                context.getString(R.string.util_cancel), listener);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 打开本应用的系统设置页(权限管理)
     */
    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    /**
     * 打开系统定位服务设置页
     */
    public static void openLocationServiceSettings(Context context) {
        start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private static void start(Context context, Intent intent) {
        // As in IntentUtil, a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
