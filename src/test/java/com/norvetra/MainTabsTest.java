package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.login.LoginHelper;
import com.norvetra.notice.FunctionType;
import com.norvetra.util.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** The main screen: the four tabs, their lists and routing, the badges, and tab clicks while logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainTabsTest.RealTabHost.class, MainTabsTest.RealTabSpec.class})
public class MainTabsTest {

    /** Robolectric's own TabHost shadow neither selects the first tab nor shows tab contents: the real one runs */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Before
    public void setUp() throws Exception {
        Tests.grantStorage();
        Tests.login("zhangsan", "123456");
    }

    @Test
    public void fourTabsShowTheirListsAndBadges() throws Exception {
        final MainActivity main = openMain();
        String home = Tests.screen(main);
        assertTrue(home, home.contains("期末考试安排已发布") && home.contains("[按钮] 扫一扫") && !home.contains("返回"));
        // zhangsan: an unread notice (Home, the current tab: hidden), new circle/talk ids (Jx), an unread form (Me)
        Tests.waitFor(() -> badge(main, 2));
        assertEquals("false false true true", badge(main, 0) + " " + badge(main, 1) + " " + badge(main, 2) + " " + badge(main, 3));
        tab(main, 1);
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        tab(main, 2);
        assertFalse(badge(main, 2));
        waitForRow(main, "校长信箱");
        tab(main, 3);
        waitForRow(main, "账号管理");
        String me = Tests.screen(main);
        assertTrue(me, me.contains("张三") && me.contains("zhangsan")); // the avatar row's nick name, 我的账户's user name
        waitForRow(main, "设置");
        startedService(main, "com.norvetra.service.MusicService");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing()); // back: to the background
    }

    @Test
    public void jxBadgeFollowsTheSavedTalkMessages() throws Exception {
        LastIDCache.setLastByDynamic(RuntimeEnvironment.getApplication(), "1001", 7); // the circle seen up to its newest
        saveTalk(11); // an older talk saved: the server's newest (12) is unread
        MainActivity main = openMain();
        Tests.waitFor(() -> badge(main, 3));
        assertTrue(badge(main, 2));
        saveTalk(12); // the talks read up to the server's newest
        MainActivity later = openMain();
        Tests.waitFor(() -> badge(later, 3));
        assertFalse(badge(later, 2));
    }

    /** a talk message saved in zhangsan's teacher-talk chats, as ChatActivity saves them */
    private static void saveTalk(int chatId) {
        ChatCache chats = new ChatCache(RuntimeEnvironment.getApplication(), Helper.formatDatabaseName(FunctionType.TeacherTalk, "1001"));
        ChatItem item = new ChatItem();
        item.setChatID(chatId);
        chats.insertChat(item);
        chats.close();
    }

    @Test
    public void loggedOutMainRefusesTabClicks() throws Exception {
        // logged out in Settings; then a push notification opens main while the login screen is in front
        LoginHelper.exitLogin((MyApplication) RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("push_bundle", new Bundle());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Tests.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        tab(controller.get(), 2);
        assertEquals(0, ((TabHost) controller.get().findViewById(android.R.id.tabhost)).getCurrentTab());
        controller.pause().stop();
    }

    @Test
    public void rowsRouteToTheirScreens() throws Exception {
        MainActivity main = openMain();
        // the notice is unread on the server, the talk's LastId is above the local chat's
        assertEquals(View.VISIBLE, dot(main, "学校通知", R.id.new_type));
        assertEquals(View.VISIBLE, dot(main, "老师说", R.id.new_type));
        assertEquals(View.GONE, dot(main, "投票", R.id.new_type));
        Intent web = click(main, "学校通知");
        assertEquals("http://www.norvetra.example/notice true", web.getStringExtra("UrlPath") + " " + web.getBooleanExtra("function", false));
        assertEquals(View.GONE, dot(main, "学校通知", R.id.new_type));
        assertEquals("VoteListActivity", started(click(main, "投票")));
        main.findViewById(R.id.topbar_right_btn).performClick(); // 扫一扫 asks for the camera first
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals("android.permission.CAMERA", asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals("CaptureActivity", started(shadowOf(main).getNextStartedActivity()));

        tab(main, 2);
        waitForRow(main, "班级圈");
        assertEquals(View.VISIBLE, dot(main, "班级圈", R.id.tb_view_unread));
        assertEquals("FriendCircleActivity", started(click(main, "班级圈")));
        assertEquals(View.GONE, dot(main, "班级圈", R.id.tb_view_unread));
        Intent chat = click(main, "校长信箱");
        assertEquals("ChatActivity 18", started(chat) + " " + chat.getIntExtra("mailbox_principal", 0));
        assertEquals("VoteListActivity", started(click(main, "投票")));
        tab(main, 3);
        waitForRow(main, "账号管理");
        assertEquals("AccountManagerActivity", started(click(main, "账号管理")));
        assertEquals("http://www.norvetra.example/form", click(main, "表单").getStringExtra("UrlPath"));
    }

    private static String started(Intent intent) {
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** MainActivity as LogoActivity starts it, with its Home list loaded */
    static MainActivity openMain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("push_bundle", (Bundle) null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForRow(main, "学校通知");
        return main;
    }

    /** the next service of the class the activity started, passing over the others */
    static Intent startedService(Activity main, String className) {
        Intent service;
        do {
            service = shadowOf(main).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(className));
        return service;
    }

    static void tab(Activity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(position).performClick();
        StartTest.idle(0);
    }

    static boolean badge(Activity main, int position) {
        View item = ((ViewGroup) main.findViewById(R.id.bottom_nav_layout)).getChildAt(position);
        return item.findViewById(R.id.nav_item_message).getVisibility() == View.VISIBLE;
    }

    static void waitForRow(final Activity main, final String title) throws Exception {
        Tests.waitFor(() -> row(main, title) != null);
        if (row(main, title) == null) {
            throw new AssertionError("no row " + title + "\n" + Tests.screen(main));
        }
    }

    /** taps the list row showing title; gives the screen it started */
    static Intent click(Activity main, String title) {
        row(main, title).performClick();
        StartTest.idle(0);
        return shadowOf(main).getNextStartedActivity();
    }

    static int dot(Activity main, String title, int dotId) {
        return row(main, title).findViewById(dotId).getVisibility();
    }

    /** the list row showing title, scrolling the shown list down to it as a user would */
    static View row(Activity main, String title) {
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class, null);
        for (int i = 0; list != null && i < 10; i++) {
            TextView text = find(list, TextView.class, title);
            if (text != null) {
                View row = text;
                while (row.getParent() != list) {
                    row = (View) row.getParent();
                }
                return row;
            }
            list.scrollBy(0, list.getHeight() / 2);
            StartTest.idle(0);
        }
        return null;
    }

    /** the first shown view of the type (with the text, for a TextView) */
    private static <V extends View> V find(View view, Class<V> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
