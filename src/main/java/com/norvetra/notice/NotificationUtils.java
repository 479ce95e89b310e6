/*
 * Shows a notification built from a custom layout with a title and a text line, opening the given
 * activity class when tapped, and cancels notifications by id. The manager and builder are created
 * once in the constructor and the builder is reused, so icon, ticker, content and intent from an
 * earlier notify call stay on it until overwritten.
 */
package com.norvetra.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ihimee.chs.R;

public class NotificationUtils {

	private NotificationManager mNotifyManager;

	private NotificationCompat.Builder mBuilder;

	public NotificationUtils(Context mContext) {
		mNotifyManager = (NotificationManager) (mContext).getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(mContext);
	}

	public void notify(Context mContext, int imgResId, String tikerText,
			String contentTitle, String contentText, int notiId,
			Class<?> activityName) {

		RemoteViews views = new RemoteViews(mContext.getPackageName(),
				R.layout.layout_notification);

		views.setTextViewText(R.id.title, contentTitle);
		views.setTextViewText(R.id.label, contentText);

		Intent intent = new Intent(mContext, activityName);
		// Request code 0 is used on every call, so calls that target the same activity class share
		// one PendingIntent, whose intent FLAG_UPDATE_CURRENT refreshes each time.
		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setSmallIcon(imgResId);
		mBuilder.setTicker(tikerText);
		mBuilder.setContent(views);
		mBuilder.setContentIntent(mPendingIntent);

		Notification notify = mBuilder.build();

		// FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
		// notifications; dismiss with the same id takes it down.
		notify.flags = Notification.FLAG_NO_CLEAR;

		notify.defaults = Notification.DEFAULT_LIGHTS;
		
		dismiss(notiId);
		mNotifyManager.notify(notiId, notify);
	}
	
	public void dismiss(int id){
		mNotifyManager.cancel(id);
	}
}
