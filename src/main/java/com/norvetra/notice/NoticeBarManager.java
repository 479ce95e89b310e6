/*
 * Posts one status bar notification per push function type, reading title, content and
 * function_type from the push Bundle, and removes it again by id. One shared instance is created
 * lazily by instance(). Tapping the notification opens MainActivity when exist is true and
 * LogoActivity otherwise, with the whole push Bundle passed on as push_bundle. The function type
 * serves both as the notification id and as the PendingIntent request code, so removeNotification
 * must be given that same type to clear it.
 */
package com.norvetra.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.norvetra.LogoActivity;
import com.norvetra.MainActivity;
import com.ihimee.chs.R;

public class NoticeBarManager
{
    private static NoticeBarManager mNoticeBarManager;

    public static NoticeBarManager instance()
    {
        if (mNoticeBarManager == null)
        {
            mNoticeBarManager = new NoticeBarManager();
        }
        return mNoticeBarManager;
    }

    public void showNotification(Context context, Bundle pushBundle, boolean exist)
    {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getInt returns 0 when function_type is absent, so all such pushes share notification id
        // 0 and request code 0.
        int functionType = pushBundle.getInt("function_type");
        String title = pushBundle.getString("title");
        String content = pushBundle.getString("content");
        Intent intent = null;
        if (exist)
        {
            intent = new Intent(context, MainActivity.class);
        }
        else
        {
            intent = new Intent(context, LogoActivity.class);
        }
        intent.putExtra("push_bundle", pushBundle);
        intent.putExtra("text", "textDemo");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the function type, like the notification id: each notification keeps
        // its own PendingIntent, and only a newer push of the same type replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, functionType, intent,

        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(false);
        builder.setTicker(context.getString(R.string.app_name));
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        Notification notification = builder.build();
        // 设置响铃
        notification.defaults = Notification.DEFAULT_SOUND;
        // Assigning flags replaces every flag the builder set, including the ongoing flag from
        // setOngoing, so the posted notification carries only FLAG_AUTO_CANCEL and goes away when
        // tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Posting with an id that is already showing replaces that notification, so a second push
        // of type 5 overwrites the first instead of stacking beside it.
        mNotificationManager.notify(functionType, notification);
    }

    public void removeNotification(Context context, int notice_ID)
    {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notice_ID);
    }
}
