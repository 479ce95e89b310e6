/*
 * Drives the Me-tab screens under Robolectric against the API server from Tests.api(). The tests
 * cover changing the avatar through the picker and crop screens, setting the birthday, switching
 * and deleting cached accounts, logging out, the about page and the language switch, changing the
 * password, and deleting an album photo. Each test logs in first and then acts through real views,
 * dialogs and started intents. It then checks where the result must land: the screen, the
 * LoginCache database and the server, the last usually by logging in again. The server keeps its
 * state between tests, so the password test puts the old password back before it ends.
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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ihimee.chs.R;
import com.norvetra.activity.more.AboutActivity;
import com.norvetra.activity.more.AccountManagerActivity;
import com.norvetra.activity.more.MyAccountActivity;
import com.norvetra.activity.more.MyFragment2;
import com.norvetra.activity.more.MySelfActivity;
import com.norvetra.activity.more.SetActivity;
import com.norvetra.activity.more.favorite.AlbumItem;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.more.favorite.MyAlbumActivity;
import com.norvetra.api.ApiServer;
import com.norvetra.login.database.LoginCache;
import com.norvetra.priview.AlbumBrowseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * Server whose address the avatar check and the direct password reset build their URLs from.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Tests.api();
        // Several tests write picture files, so storage permission is granted first.
        Tests.grantStorage();
    }

    /**
     * The running application, which holds the logged-in person and the request key.
     */
    private MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void changeAvatarUploadsTheCroppedPictureAndShowsIt() throws Exception {
        Tests.login("zhangsan", "123456");
        MySelfActivity activity = Robolectric.buildActivity(MySelfActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The avatar button opens the photo picker limited to a single picture.
        activity.findViewById(R.id.self_upload_photo).performClick();
        Intent select = shadow.getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(1, select.getIntExtra("MaxNumber", 0));

        // 选图页返回一张照片，裁剪页收到缩放后的副本
        File photo = new File(Helper.getTempImagePath());
        // Writes a real 200x100 JPEG at the temp image path so the screen has a decodable file to
        // scale.
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        FileItem item = new FileItem();
        item.setPath(photo.getPath());
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        items.add(item);
        // Returns the picked file in the list extra the picker uses, and MySelfActivity answers by
        // starting the crop screen.
        shadow.receiveResult(select, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_images", items));
        Intent clip = shadow.getNextStartedActivity();
        assertEquals(ClipActivity.class.getName(), clip.getComponent().getClassName());
        String scaled = clip.getStringExtra("imagePath");
        // A non-empty file shows the scaled copy was written before the crop screen was started.
        assertTrue(new File(scaled).length() > 0);

        // Reporting the crop result starts the upload, and the person's avatar turns into a URL on
        // the test server only once the upload answers.
        shadow.receiveResult(clip, Activity.RESULT_OK, new Intent().putExtra("resultImagePath", scaled));
        Tests.waitFor(() -> app().getPerson().getAvatar().startsWith(server.getAddress()));
        String avatar = app().getPerson().getAvatar();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The bytes served at the new avatar URL must equal the cropped file byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(scaled).toPath()), download(avatar)));
        LoginCache cache = new LoginCache(app());
        // The last logged-in row in LoginCache must carry the new URL too, and the cache is closed
        // to release the database.
        assertEquals(avatar, cache.getLastLoginUser().getAvatar());
        cache.close();
        // 再次登录时服务器给出新头像
        assertEquals(avatar, Tests.login("zhangsan", "123456").getPerson().getAvatar());
        ImageView photoView = activity.findViewById(R.id.more_photo_img_view);
        // The picture loads asynchronously, so this waits until the drawable no longer comes from
        // the default avatar resource.
        Tests.waitFor(() -> shadowOf(photoView.getDrawable()).getCreatedFromResId() != R.drawable.avatar_default_circle);
        assertNotNull(photoView.getDrawable());
        assertTrue(shadowOf(photoView.getDrawable()).getCreatedFromResId() != R.drawable.avatar_default_circle);
    }

    @Test
    public void setBirthdayShowsItAndServerKeepsIt() throws Exception {
        Tests.login("zhangsan", "123456");
        MySelfActivity activity = Robolectric.buildActivity(MySelfActivity.class).setup().get();
        // The screen opens with the birthday the server holds for this account.
        assertTrue(Tests.screen(activity).contains("2015-03-01"));
        activity.findViewById(R.id.self_birthday_view).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the stored year.
        assertEquals(2015, dialog.getDatePicker().getYear());
        // DatePicker months count from zero, so month 4 set here shows as 05 on screen.
        dialog.updateDate(2016, 4, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tests.waitFor(() -> Tests.screen(activity).contains("2016-05-20"));
        // Label and value sit on consecutive lines of the screen text.
        assertTrue(Tests.screen(activity).contains("生日\n2016-05-20"));
        // Logging in again returns the birthday from the server, proving it was saved there and
        // not only shown.
        assertEquals("2016-05-20", Tests.login("zhangsan", "123456").getPerson().getBirthday());
    }

    @Test
    public void switchToSecondAccountAndDeleteOneButNotTheCurrent() throws Exception {
        Tests.login("zhangsan", "123456");
        // Logging in twice caches both accounts, and the second becomes the current one.
        Tests.login("lilaoshi", "654321");
        AccountManagerActivity activity = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.account_manager_listview);
        // Each row shows the display name above the user name.
        assertTrue(Tests.screen(activity).contains("张三\nzhangsan"));
        assertEquals(2, list.getAdapter().getCount());
        int current = 0;
        // Finds the current account's row without assuming an order; with two rows, 1 - current is
        // the other one (current 1 gives 0).
        while (!"lilaoshi".equals(((com.norvetra.base.model.UserInfo) list.getAdapter().getItem(current)).getUserName())) {
            current++;
        }
        // 当前帐号不能删除
        list.getChildAt(current).performLongClick();
        // No dialog of any kind appears for the current account.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Tapping the other account switches to it, finishes the screen with RESULT_OK and makes
        // it the app's person.
        list.performItemClick(list.getChildAt(1 - current), 1 - current, 1 - current);
        Tests.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("zhangsan", app().getPerson().getUserName());

        AccountManagerActivity again = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.account_manager_listview);
        // A new manager screen reuses the earlier index, relying on the same row order; that
        // account is no longer current, so a long click now offers deletion.
        list2.getChildAt(current).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog before the rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list2.getAdapter().getCount());
        assertFalse(Tests.screen(again).contains("lilaoshi"));
        LoginCache cache = new LoginCache(app());
        // The deleted account is gone from LoginCache while the current one remains.
        assertNull(cache.getLoginUser("lilaoshi"));
        assertNotNull(cache.getLoginUser("zhangsan"));
        cache.close();
    }

    @Test
    public void logOutFromSettings() throws Exception {
        Tests.login("zhangsan", "123456");
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        activity.findViewById(R.id.set_exit_btn).performClick();
        // Confirming the exit dialog finishes SetActivity with MyFragment2.EXIT_CODE as its
        // result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(MyFragment2.EXIT_CODE, shadowOf(activity).getResultCode());
        assertFalse(app().isLogin());
        LoginCache cache = new LoginCache(app());
        // The account row stays cached, but its stored password is blanked.
        assertEquals("", cache.getLastLoginUser().getPassword());
        cache.close();
    }

    /**
     * Swaps in MainTabsTest's tab host and tab spec shadows, which the main screen needs for its
     * tabs here.
     */
    @Test
    @Config(shadows = {MainTabsTest.RealTabHost.class, MainTabsTest.RealTabSpec.class})
    public void openAboutFromSettingsAndSwitchLanguage() throws Exception {
        Tests.login("zhangsan", "123456");
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        activity.findViewById(R.id.set_about_view).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about page shows the version name as Helper reports it.
        assertTrue(Tests.screen(aboutActivity).contains(Helper.getVersionName(app())));

        // Me → 设置 → language: the main screen restarts in the chosen language
        MainActivity main = chooseLanguage(MainTabsTest.openMain(), 1);
        // Item 1 is English, and both the title and the four tabs come back in English.
        assertEquals("Me Home Study School Me", titleAndTabs(main));
        SetActivity reopened = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Settings opened afresh names the chosen language as its current value.
        assertTrue(Tests.screen(reopened).contains("English"));
        // Item 0 restores Chinese, so later tests see the default language again.
        assertEquals("我的 首页 学习 家校 我的", titleAndTabs(chooseLanguage(main, 0)));
    }

    /** the Me tab's title and the four tab names, as the screen shows them */
    private static String titleAndTabs(MainActivity main) {
        // Icon placeholder lines are dropped, leaving index 1 as the title and the last four lines
        // as the tabs; the English screen gives Me followed by Home Study School Me.
        String[] lines = Tests.screen(main).replace("[图片 nav_item_icon]\n", "").split("\n");
        return lines[1] + " " + String.join(" ", Arrays.copyOfRange(lines, lines.length - 4, lines.length));
    }

    /** picks the language item in the Me tab's Settings; gives the main screen restarted for it, on the Me tab */
    private static MainActivity chooseLanguage(MainActivity main, int item) throws Exception {
        // Tab index 3 is the Me tab, and waiting for the Settings row makes sure its list is built
        // before the click.
        MainTabsTest.tab(main, 3);
        MainTabsTest.waitForRow(main, "设置");
        Intent set = MainTabsTest.click(main, "设置");
        SetActivity activity = Robolectric.buildActivity(SetActivity.class, set).setup().get();
        activity.findViewById(R.id.set_language_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Hands SetActivity's result code back to the main screen as if returning from it, and for
        // a language change the main screen finishes and starts itself again.
        shadowOf(main).receiveResult(set, shadowOf(activity).getResultCode(), null);
        assertTrue(main.isFinishing());
        // The new main screen is built from the intent the finished one started.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        MainTabsTest.tab(restarted, 3);
        MainTabsTest.waitForRow(restarted, "设置");
        return restarted;
    }

    @Test
    public void changePasswordRefusesWrongOldOneAndNewOneLogsIn() throws Exception {
        Tests.login("zhangsan", "123456");
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertTrue(Tests.screen(activity).contains("zhangsan"));
        try {
            // A wrong old password gets the server's refusal toast and leaves the screen open.
            type(activity, "654321", "abcdef", "abcdef");
            Tests.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            // With the right old password the screen finishes, and the cache stores the new
            // password.
            type(activity, "123456", "abcdef", "abcdef");
            Tests.waitFor(activity::isFinishing);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            LoginCache cache = new LoginCache(app());
            assertEquals("abcdef", cache.getLastLoginUser().getPassword());
            cache.close();
            assertEquals("zhangsan", Tests.login("zhangsan", "abcdef").getPerson().getUserName());
        } finally {
            // 其他测试仍用原密码登录
            String key = app().getKey();
            // Runs even after a failed assertion and resets through the API with the current key.
            // OldHash is the MD5 of the user name followed by the password now set.
            HttpURLConnection c = (HttpURLConnection) new URL(server.getAddress() + "/api/UpdatePassword_7_0.ashx?Key=" + key
                    + "&OldHash=" + com.norvetra.util.MD5.encrypt("zhangsanabcdef") + "&NewPassword=123456").openConnection();
            c.getInputStream().close();
        }
        // Logs in with the restored password so the app state matches the server again.
        Tests.login("zhangsan", "123456");
    }

    @Test
    public void browseAlbumAndDeleteAPhoto() throws Exception {
        Tests.login("lilaoshi", "654321");
        // Window focus is also given before the test waits for rows.
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().windowFocusChanged(true).get();
        ListView list = album.findViewById(R.id.pull_refresh_list);
        Tests.waitFor(() -> list.getCount() > 0);
        assertTrue(Tests.screen(album).contains("2026年12月"));
        GridView grid = list.getChildAt(0).findViewById(R.id.album_gridview);
        // Total over all groups, compared later with what the browser receives.
        int count = photoCount(list);
        // Tapping the first picture of the first group hands the browser every album photo, not
        // only that group's.
        grid.getChildAt(0).performClick();
        Intent browse = shadowOf(album).getNextStartedActivity();
        assertEquals(AlbumBrowseActivity.class.getName(), browse.getComponent().getClassName());
        ArrayList<BaseImage> photos = browse.getParcelableArrayListExtra("PhotoList");
        assertEquals(count, photos.size());
        // The position extra picks out the tapped photo, which must be the first of the first
        // group.
        int deleted = photos.get(browse.getIntExtra("position", -1)).getId();
        assertEquals(((AlbumItem) list.getItemAtPosition(0)).getFolderData().get(0).getId(), deleted);

        AlbumBrowseActivity browser = Robolectric.buildActivity(AlbumBrowseActivity.class, browse).setup().get();
        // On this screen the button with this id deletes, after a confirmation dialog.
        browser.findViewById(R.id.save_to_album_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tests.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        int left = 0;
        // Walks every remaining photo in the open list, so the deletion must have reached this
        // list too, leaving one fewer.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (BaseImage image : ((AlbumItem) list.getAdapter().getItem(i)).getFolderData()) {
                assertTrue(image.getId() != deleted);
                left++;
            }
        }
        assertEquals(count - 1, left);
        // 重新打开相册，服务器也已删除
        MyAlbumActivity reopened = Robolectric.buildActivity(MyAlbumActivity.class).setup().windowFocusChanged(true).get();
        ListView list2 = reopened.findViewById(R.id.pull_refresh_list);
        // Waits for either the empty-content toast or loaded rows, so an album emptied by the
        // deletion also ends the wait.
        Tests.waitFor(() -> "暂无内容".equals(ShadowToast.getTextOfLatestToast()) || list2.getCount() > 0);
        assertEquals(count - 1, photoCount(list2));
    }

    /**
     * Fills the old, new and confirmation fields, then submits.
     */
    private static void type(Activity activity, String old, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.old_password_edit)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password_edit)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_password_edit)).setText(confirm);
        activity.findViewById(R.id.change_password_btn).performClick();
    }

    /** the photos of all the album's categories */
    private static int photoCount(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is one group, and its folder data holds that group's photos.
            count += ((AlbumItem) list.getItemAtPosition(i)).getFolderData().size();
        }
        return count;
    }

    /**
     * Reads the whole response into memory for the byte comparison with the uploaded file.
     */
    private static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
