/*
 * Tests the splash, the first-run guide, the automatic login, the ad and the login screen with its
 * saved accounts. setUp gives each test its own ApiServer and the storage permission. idle
 * advances the main looper's virtual clock by whole seconds, so the timed steps (the splash delay
 * and the ad countdown) run without real waiting. waitForAd instead pumps the looper in real time,
 * because the ad picture arrives over HTTP. launch combines the two to bring a splash up to its
 * shown ad.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ihimee.chs.R;
import com.norvetra.base.model.UserInfo;
import com.norvetra.login.LoginActivity;
import com.norvetra.login.database.LoginCache;
import com.norvetra.util.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start chain: splash, first-run guide, auto-login, the ad, and the login screen with its saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // The storage grant matters because a refused permission finishes the splash (see
        // storageRefusedClosesTheSplash).
        Tests.api();
        Tests.grantStorage();
    }

    @Test
    public void firstLaunchGuideThenAdThenLogin() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idle(2);
        Intent guideIntent = shadowOf(logo).getNextStartedActivity();
        BaseGuidancePageActivity guide = Robolectric.buildActivity(BaseGuidancePageActivity.class, guideIntent).setup().get();
        View start = guide.findViewById(R.id.welcome_start);
        // The start button begins GONE; the test moves the pager to index 2 before clicking it.
        assertEquals(View.GONE, start.getVisibility());
        ((ViewPager) guide.findViewById(R.id.welcome_vPager)).setCurrentItem(2);
        start.performClick();
        // The guide's result has to be handed back by hand before the splash goes on to the ad.
        shadowOf(logo).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);
        // nobody logged in: after the ad, the login screen
        waitForAd(logo).findViewById(R.id.count_time_view).performClick();
        Intent login = shadowOf(logo).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashOrTheAdOpensNothingLater() throws Exception {
        ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class).setup();
        // Back is pressed and the splash is fully torn down before the clock moves. Idling 2 s
        // afterwards then checks that its delayed step starts nothing once the splash is gone.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        idle(2);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        Tests.login("zhangsan", "123456");
        // Same preparation as in laterLaunchLogsInItselfThenTheAd: with a saved login and this
        // call made first, the splash goes to the ad, not the guide.
        Helper.getAppFirstState(RuntimeEnvironment.getApplication());
        splash = Robolectric.buildActivity(LogoActivity.class).setup();
        idle(2);
        waitForAd(splash.get()).onBackPressed();
        splash.pause().stop().destroy();
        // Six seconds is enough for the countdown to open the main screen (as the later-launch
        // test shows), so an empty result here means back cancelled it.
        idle(6);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void storageRefusedClosesTheSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(logo).getLastRequestedPermission();
        // A rationale of true means refused once rather than refused with "never ask again"; in
        // that case the splash finishes.
        for (String permission : asked.requestedPermissions) { // refused once (not "never ask again")
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // -1 is PERMISSION_DENIED, given once for each of the two permissions the splash asked
        // for.
        logo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertTrue(logo.isFinishing());
    }

    @Test
    public void laterLaunchLogsInItselfThenTheAd() throws Exception {
        Tests.login("zhangsan", "123456");
        Helper.getAppFirstState(RuntimeEnvironment.getApplication());
        LogoActivity logo = launch();
        // The countdown label is on screen while the ad shows.
        assertTrue(Tests.screen(logo).contains("s | 跳过"));
        idle(6); // the countdown ends
        // Because the login was saved, the countdown ends on the main screen and not on the login
        // screen.
        assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());

        logo = launch();
        logo.findViewById(R.id.count_time_view).performClick();
        // Skipping opens the main screen without the ad's web address.
        assertFalse(shadowOf(logo).getNextStartedActivity().hasExtra("ad_web_url"));

        logo = launch();
        logo.findViewById(R.id.logo_ad_view).performClick();
        Intent main = shadowOf(logo).getNextStartedActivity();
        // Tapping the ad has already started the main screen; the extra 10 s confirm that the
        // countdown starts nothing more afterwards.
        idle(10);
        assertEquals(null, shadowOf(logo).getNextStartedActivity());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The main screen itself opens the ad's page, taking the address it was given as UrlPath.
        assertEquals("http://www.norvetra.example/news", shadowOf(mainActivity).getNextStartedActivity().getStringExtra("UrlPath"));
    }

    @Test
    public void loginChecksForgotPasswordAndLogin() throws Exception {
        LoginActivity login = openLogin();
        assertEquals(View.GONE, login.findViewById(R.id.topbar_right_btn).getVisibility()); // no register
        View button = login.findViewById(R.id.login_btn);
        // An empty user name keeps the button disabled. A blank one enables it, but the click is
        // refused with a toast.
        type(login, "", "123456");
        assertFalse(button.isEnabled());
        type(login, "   ", "123456");
        button.performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(login, "zhangsan", "  ");
        button.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, "zhangsan", "000000");
        button.performClick();
        // A wrong password is refused by the server. waitFor returns silently after 10 s, so the
        // assert that follows is what fails on a timeout.
        Tests.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.tv_forget_pwd).performClick();
        assertTrue(shadowOf(login).getNextStartedActivity().getStringExtra("UrlPath").contains("/ResetPwd.aspx?clienttype=0&oid=norvetra"));

        type(login, "zhangsan", "123456");
        button.performClick();
        // A successful login finishes the screen with RESULT_OK and stores a push alias and tag;
        // both are checked in one string.
        Tests.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // push registered for the user and the user's classes
        assertEquals("1001 11", login.getSharedPreferences("ihimee_share_info", 0).getString("push_alias", "")
                + " " + login.getSharedPreferences("ihimee_share_info", 0).getString("push_tag", ""));
    }

    @Test
    public void savedAccountsPickAndDelete() throws Exception {
        Tests.login("lilaoshi", "654321");
        // Logged in last, this account is the one pre-filled on the login screen.
        Tests.login("zhangsan", "123456");
        LoginActivity login = openLogin();
        EditText user = login.findViewById(R.id.username_edit);
        assertEquals("zhangsan", user.getText().toString());

        ListView list = openAccounts(login);
        int teacher = position(list, "lilaoshi");
        // The row view comes straight from the adapter because the popup's list may not be laid
        // out; picking a row fills in both fields.
        list.performItemClick(list.getAdapter().getView(teacher, null, list), teacher, teacher);
        assertEquals("lilaoshi 654321", user.getText() + " " + ((EditText) login.findViewById(R.id.password_edit)).getText());

        list = openAccounts(login);
        // The row's delete icon asks for confirmation before removing the saved account.
        list.getAdapter().getView(position(list, "zhangsan"), null, list).findViewById(R.id.account_tip_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除帐号“zhangsan”吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs only the main-thread work that is already due, without moving the clock.
        idle(0);
        LoginCache cache = new LoginCache(login);
        // A separate LoginCache reads the stored accounts directly and is closed once checked.
        assertEquals(1, cache.getAll().size());
        cache.close();
        // After the shown account is deleted, the remaining one takes its place in the name field.
        assertEquals("lilaoshi", user.getText().toString());
        assertEquals(1, openAccounts(login).getAdapter().getCount());
    }

    private static LoginActivity openLogin() {
        // as LoginHelper.startLogin(activity, 100, false) builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("add_account", false);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static ListView openAccounts(LoginActivity login) {
        login.findViewById(R.id.arrow_btn).performClick();
        // The arrow opens the accounts in a PopupWindow, found as the application's latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.account_view);
    }

    /**
     * The name must be in the list: the scan stops only when it finds it.
     */
    private static int position(ListView list, String userName) {
        int i = 0;
        while (!userName.equals(((UserInfo) list.getAdapter().getItem(i)).getUserName())) {
            i++;
        }
        return i;
    }

    private static void type(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.username_edit)).setText(user);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
    }

    private static LogoActivity launch() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idle(2);
        return waitForAd(logo);
    }

    /** the ad shown with its picture */
    static LogoActivity waitForAd(LogoActivity logo) throws Exception {
        final ImageView ad = logo.findViewById(R.id.logo_ad_view);
        Tests.waitFor(() -> ad.getVisibility() == View.VISIBLE && ad.getDrawable() != null);
        assertNotNull(ad.getDrawable());
        return logo;
    }

    /**
     * Moves the main looper's virtual clock forward and runs every task that falls due; with 0 it
     * runs only what is already due.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
