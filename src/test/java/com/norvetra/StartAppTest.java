/*
 * Drives the whole startup path under Robolectric against the local ApiServer and prints what each
 * screen shows. Robolectric only records the intents an activity starts, so each step takes the
 * next intent from the current activity's shadow, builds that activity from it, and hands any
 * result back to the splash with receiveResult. The order matters: the guide's result must reach
 * the splash before the ad can appear, and the login's result must reach it before the main
 * screen's intent exists. At the end it checks that the last tab is selected and the logged-in
 * name is shown.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.ihimee.chs.R;
import com.norvetra.api.ApiServer;
import com.norvetra.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command: launches the launcher under Robolectric with the API stand-in and walks it as a user
 * would, printing each screen: splash → guide (first run) → the ad → login (zhangsan / 123456) → main and its four tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainTabsTest.RealTabHost.class, MainTabsTest.RealTabSpec.class})
public class StartAppTest {

    @Test
    public void start() throws Exception {
        // Started first, so the server belongs to this test's Application and the norvetra.api
        // system property holds its address before any screen makes a request.
        ApiServer api = Tests.api();
        System.out.println("API stand-in: " + api.getAddress());
        Tests.grantStorage();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        print(logo);
        // Advances the main looper's clock by two seconds, so the splash's delayed step runs; on a
        // first launch that step starts the guide.
        StartTest.idle(2);

        Intent guideIntent = shadowOf(logo).getNextStartedActivity();
        BaseGuidancePageActivity guide = Robolectric.buildActivity(BaseGuidancePageActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.welcome_vPager);
        // The page count comes from the pager's adapter, so every guide page is printed, however
        // many there are.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            System.out.println("(guide page " + (page + 1) + ")");
            print(guide);
        }
        guide.findViewById(R.id.welcome_start).performClick();
        // Passes the guide's result code to the splash's onActivityResult, which Robolectric does
        // not do on its own.
        shadowOf(logo).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);

        StartTest.waitForAd(logo);
        print(logo);
        // With nobody logged in, skipping the ad leads to the login screen.
        logo.findViewById(R.id.count_time_view).performClick();

        Intent loginIntent = shadowOf(logo).getNextStartedActivity();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        print(login);
        ((EditText) login.findViewById(R.id.username_edit)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        print(login);
        login.findViewById(R.id.login_btn).performClick();
        // The login reply arrives over HTTP and is posted to the main looper; waitFor pumps that
        // looper for up to 10 s until the screen finishes.
        Tests.waitFor(login::isFinishing);
        shadowOf(logo).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);

        Intent mainIntent = shadowOf(logo).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The row expected first on each tab; the second tab has none, so settle() waits for it
        // instead.
        String[] firstRows = {"学校通知", null, "班级圈", "账号管理"};
        for (int tab = 0; tab < 4; tab++) {
            MainTabsTest.tab(main, tab);
            if (firstRows[tab] != null) {
                MainTabsTest.waitForRow(main, firstRows[tab]);
            } else {
                settle(); // the Study tab's list comes from its own requests
            }
            print(main);
        }
        // Index 3 is the last tab visited by the loop above.
        assertEquals(3, ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertTrue(Tests.screen(main).contains("张三"));
    }

    // Runs 100 rounds of idle plus a 20 ms sleep, about 2 s of real time, so background HTTP
    // replies can be posted and handled.
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            StartTest.idle(0);
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        System.out.println(Tests.screen(activity));
    }
}
