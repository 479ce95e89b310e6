/*
 * Builds the app's AlertDialog variants. getDialog creates an unshown confirm dialog wired to
 * AlertDialogListener, and showSureDialog shows it with the standard OK and cancel texts.
 * showButtonDialog does the same for a View.OnClickListener that fires only on the positive
 * button. showListDialog and showSavePhoto show item lists. Choosing the first save option sends
 * the image URL and the app key to the server through saveToAlbum.
 */
package com.norvetra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.MyApplication;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.ihimee.chs.R;

import org.json.JSONObject;

/**
 * 常用对话框
 */
public class DialogUtil {

    /**
     * onSureClick and onClearClick map to the positive and negative buttons, and the dialog closes
     * after either one.
     */
    public interface AlertDialogListener {
        void onSureClick();

        void onClearClick();
    }

    /**
     * 提示框(未显示): title为提示内容; clearText为空时只有确定按钮
     */
    public static Dialog getDialog(Context context, String title, String sureText, String clearText,
                                   final AlertDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(title)
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onSureClick();
                    }
                });
        // A null or empty clearText leaves only the positive button, so onClearClick can never
        // fire.
        if (!TextUtils.isEmpty(clearText)) {
            builder.setNegativeButton(clearText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onClearClick();
                }
            });
        }
        return builder.create();
    }

    /**
     * 确定/取消 提示框
     */
    public static void showSureDialog(Context context, String msg, AlertDialogListener listener) {
        // Both buttons are present here because the cancel text comes from resources.
        getDialog(context, msg, context.getString(R.string.util_sure), context.getString(R.string.util_cancel),
                listener).show();
    }

    /**
     * 确定/取消 提示框, 点确定时回调listener
     */
    public static void showSimpleDialog(Context context, String msg, View.OnClickListener listener) {
        showButtonDialog(context, msg, context.getString(R.string.util_sure), context.getString(R.string.util_cancel),
                listener);
    }

    /**
     * 只有一个按钮的提示框, listener可为null
     */
    public static void showSimpleSureDialog(Context context, String msg, String btnText, View.OnClickListener listener) {
        showButtonDialog(context, msg, btnText, null, listener);
    }

    private static void showButtonDialog(Context context, String msg, String sureText, String clearText,
                                         final View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener receives the clicked Button view, looked up on the dialog
                        // by its which code.
                        if (listener != null)
                            listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                });
        // Only null drops the cancel button here; that button has no listener and just closes the
        // dialog.
        if (clearText != null)
            builder.setNegativeButton(clearText, null);
        builder.show();
    }

    /**
     * 列表选择框, 点击某项后关闭并回调listener
     */
    public static void showListDialog(Context context, String title, String[] items,
                                      final AdapterView.OnItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView listView = ((AlertDialog) dialog).getListView();
                        // getChildAt counts only rows on screen, so the index is shifted by the
                        // first visible position: item 5 with row 3 first on screen is child 2. A
                        // row scrolled out of view yields null.
                        View itemView = listView.getChildAt(which - listView.getFirstVisiblePosition());
                        // listener is called without a null check, so it must not be null;
                        // position and id are both the item index.
                        listener.onItemClick(listView, itemView, which, which);
                    }
                });
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.show();
    }

    /**
     * 保存图片: 保存到我的相册(服务器) 或 保存到手机
     */
    public static void showSavePhoto(final Activity activity, final String url) {
        if (activity == null || TextUtils.isEmpty(url))
            return;
        // Item 0 saves to the server album, and any other item saves the file on the device.
        new AlertDialog.Builder(activity).setItems(R.array.util_save_photo_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    saveToAlbum(activity, url);
                } else {
                    Helper.savePhoto(activity, url);
                }
            }
        }).show();
    }

    private static void saveToAlbum(final Activity activity, String url) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", ((MyApplication) activity.getApplication()).getKey());
        params.put("ImageUrl", url);
        IhimeeClient.get(activity, "https://mapi.example/api/savePicture.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                BaseModel model = ParseJSON.baseValidate(jsonObject);
                // The success toast shows only when baseModel accepts the parsed response.
                if (ParseJSON.baseModel(activity, model)) {
                    Helper.toast(activity, R.string.util_save_album_success);
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                // A failure shows the error text from the request layer as the toast.
                Helper.toast(activity, errorResponse);
            }
        });
    }
}
