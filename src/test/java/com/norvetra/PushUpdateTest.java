/*
 * Robolectric tests of push and update handling: a push message arriving while the main activity
 * is in front, the update offer followed through UpdateService's download to the installer intent,
 * and a download stopped from its progress notification. The MainTabsTest tab host shadows make
 * the real tab widget run, so tab badges and row dots can be read. Pushes are sent as the push
 * SDK's custom-message broadcast. Robolectric only records startService calls, so the update
 * service is built and started by hand from the intent the main activity started.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.ihimee.chs.R;
import com.norvetra.base.BasePath;
import com.norvetra.service.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** A push message while the app is in front, and the update offered, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainTabsTest.RealTabHost.class, MainTabsTest.RealTabSpec.class})
public class PushUpdateTest {
    // The test application; its activity and notification services are shadowed to set the running
    // tasks and to read posted notifications.
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The update writes its apk under BasePath.RESOURCE_PATH, so storage is granted before
        // each test.
        Tests.grantStorage();
    }

    @Test
    public void pushInFrontNotifiesDotsAndOpensTheNotice() throws Exception {
        Tests.login("lilaoshi", "654321");
        MainActivity main = MainTabsTest.openMain();
        MainTabsTest.tab(main, 3);
        // Tab 3 is opened and its "表单" row loaded first, so its dot can be seen hidden before any
        // push.
        MainTabsTest.waitForRow(main, "表单");
        assertEquals(View.GONE, MainTabsTest.dot(main, "表单", R.id.tb_view_unread));
        MainTabsTest.tab(main, 0);
        assertEquals(View.GONE, MainTabsTest.dot(main, "学校通知", R.id.new_type));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // Making MainActivity the top activity of the only running task puts the app in front,
        // which decides how the push is shown.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // Type 5 with TabId 0 and a web page posts notification 5 with the message as text, shows
        // the dot on the "学校通知" row and opens a dialog with the message.
        push("5", "{\"TabId\":0,\"WebPage\":\"http://www.norvetra.example/Notice/7\"}", "下周一举行运动会");
        assertEquals("下周一举行运动会", shadowOf(notification(5)).getContentText().toString());
        assertEquals(View.VISIBLE, MainTabsTest.dot(main, "学校通知", R.id.new_type));
        // Accepting the dialog opens the page with sharing on and clears the row's dot.
        dialog("下周一举行运动会").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.idle(0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("http://www.norvetra.example/Notice/7 true", web.getStringExtra("UrlPath") + " " + web.getBooleanExtra("share", false));
        assertEquals(View.GONE, MainTabsTest.dot(main, "学校通知", R.id.new_type));

        // This extra uses a lower-case "tabid" key; type 16 lights the badge on tab 3.
        push("16", "{\"tabid\":3}", "请填写报名表");
        assertTrue(MainTabsTest.badge(main, 3));
        // 点开先到的通知，打开的是它自己的内容
        Intent opened = shadowOf(notification(5).contentIntent).getSavedIntent();
        // Notification 5 was posted before the second push, yet its content intent still holds its
        // own message in "push_bundle", so the later push did not overwrite it.
        assertEquals("下周一举行运动会", opened.getBundleExtra("push_bundle").getString("content"));
        MainTabsTest.tab(main, 3);
        // The form row's dot only shows once tab 3 is displayed.
        assertEquals(View.VISIBLE, MainTabsTest.dot(main, "表单", R.id.tb_view_unread));
    }

    @Test
    public void updateOfferedDownloadedAndInstalled() throws Exception {
        Tests.login("zhangsan", "123456");
        MainActivity main = MainTabsTest.openMain();
        // dialog returns null until the update prompt is shown, so the wait ends once it appears.
        Tests.waitFor(() -> dialog("发现新版本，是否立即更新？") != null);
        dialog("发现新版本，是否立即更新？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.idle(0);
        // Accepting starts UpdateService, whose start intent carries the apk url.
        Intent start = MainTabsTest.startedService(main, UpdateService.class.getName());
        assertTrue(start.getStringExtra("url").endsWith("/files/norvetra-7.2.0.apk"));

        // BasePath fixed the app's folders on the external storage of this JVM's first test: as on a device, that
        // storage stays the one FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(new File(BasePath.RESOURCE_PATH).getParentFile().getParentFile().toPath());
        // The recorded start intent is replayed on a real service instance: create, then
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        // When the download completes, the service hands off by starting an activity on the
        // application.
        Tests.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // A VIEW of the apk MIME type through the app's FileProvider authority, so the installer
        // gets a content URI rather than a file path.
        assertEquals("android.intent.action.VIEW application/vnd.android.package-archive com.ihimee.chs.provider",
                install.getAction() + " " + install.getType() + " " + install.getData().getAuthority());
        File apk = new File(BasePath.RESOURCE_PATH, "norvetra-7.2.0.apk");
        // The saved apk holds exactly the bytes served for it.
        assertEquals("fake apk 7.2.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification(10086).flags); // the progress ended in the done notice
    }

    @Test
    public void closeButtonStopsTheDownload() throws Exception {
        // a server that takes the request and never answers: the download stays in progress
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 lets the system choose a free port; the socket queues the connection but
            // never answers, so the download hangs and its progress notification stays posted.
            System.setProperty("norvetra.api", "http://127.0.0.1:" + silent.getLocalPort());
            Intent start = new Intent(app, UpdateService.class).putExtra("url", "http://127.0.0.1/files/norvetra-7.2.0.apk");
            Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
            // The notification's RemoteViews are applied into a real view so its close button can
            // be clicked.
            View progress = notification(10086).contentView.apply(app, new FrameLayout(app));
            progress.findViewById(R.id.close_btn).performClick();
            // Close removes notification 10086; the wait polls until it is gone.
            Tests.waitFor(() -> notification(10086) == null);
            assertNull(notification(10086));
            assertNull(shadowOf(app).getNextStartedActivity()); // nothing handed to the installer
        }
    }

    private Notification notification(int id) {
        // Returns the posted notification with this id, or null when none is posted or it was
        // cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** the latest shown dialog with the message */
    private static AlertDialog dialog(String message) {
        AlertDialog found = null;
        // Every shown dialog is scanned and the last match kept, so the latest one wins; null is
        // returned when none matches.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so the comparison never throws.
            if (shown instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
                found = (AlertDialog) shown;
            }
        }
        return found;
    }

    /** what the push service sends for a custom message */
    private void push(String functionType, String extra, String message) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // The content type carries the function type, the extra carries the JSON with tab and
        // page, and the title is fixed.
        intent.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, functionType);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        intent.putExtra(JPushInterface.EXTRA_TITLE, "学校通知");
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        app.sendBroadcast(intent);
        // Lets the receiver and anything it posts to the main looper run before the test asserts.
        StartTest.idle(0);
    }
}
