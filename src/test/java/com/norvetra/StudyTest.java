/*
 * Tests the study tab, hosted on its own in a plain FragmentActivity, and the screens its items
 * open. openStudyTab clears local downloads first, so no item starts out as downloaded. It then
 * makes binding to MusicService return a real player, which is kept in musicService for the
 * playlist checks. The helpers find a row by title, scroll it into view, click it and return the
 * intent it started. get reads the server's JSON directly, to check what the app recorded there.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.ihimee.chs.R;
import com.norvetra.activity.speech.AudioSpeechActivity;
import com.norvetra.activity.study.MusicPlayActivity;
import com.norvetra.activity.study.StudyCacheActivity;
import com.norvetra.activity.study.StudyListActivity;
import com.norvetra.activity.study.StudyMainFragment2;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.base.BasePath;
import com.norvetra.service.MusicService;
import com.norvetra.util.FileManager;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    @Before
    public void setUp() throws Exception {
        Tests.api();
        Tests.grantStorage();
        // Every test runs as a logged-in user, since the study requests are made with the session
        // key.
        Tests.login("zhangsan", "123456");
    }

    /**
     * Set by openStudyTab and read by tests to check which playlist the app handed to the player.
     */
    static MusicPlayer musicService;

    /** the study tab in a plain host (no downloads yet), its first page loaded */
    static FragmentActivity openStudyTab() throws Exception {
        FileManager.getInstance().deleteFile(BasePath.STUDY_PATH);
        FileManager.getInstance().deleteFile(BasePath.STUDY_PATH_PICTURE_BOOK);
        // onBind gives the service's binder, which is used as the MusicPlayer. Registering it
        // means the fragment's bindService for MusicService receives this same object.
        musicService = (MusicPlayer) Robolectric.buildService(MusicService.class).create().get().onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), musicService);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's view at once, so the list exists before waiting on it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StudyMainFragment2()).commitNow();
        // The first page holds 15 items, which studyTabPagesThroughTheListAndOpensACategory
        // asserts.
        Tests.waitFor(() -> items(host).size() >= 15);
        return host;
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    @SuppressWarnings("unchecked")
    static List<StudyItem> items(Activity activity) {
        // Reads the adapter's own data list, so it shows items as soon as they are loaded, not
        // only the rows on screen.
        return ((BaseRecyclerAdapter<StudyItem>) list(activity).getAdapter()).getDataList();
    }

    static View row(Activity activity, String title) {
        int position = 0;
        // The title must be present; the scan has no other stop.
        while (!items(activity).get(position).getTitle().equals(title)) {
            position++;
        }
        return row(list(activity), position);
    }

    /** the row at position, scrolled into view */
    static View row(RecyclerView list, int position) {
        // RecyclerView keeps holders only for rows it has laid out. Scrolling and running 100 ms
        // of looper time lays the row out, so the lookup finds it.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent click(Activity activity, String title) {
        row(activity, title).performClick();
        // Runs the work the click posted before reading the intent; the result is null if nothing
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    static JSONObject get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(Tests.api().getAddress() + "/api/" + pathAndQuery).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body.
            return new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
    }

    static String key() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getKey();
    }

    @Test
    public void studyTabPagesThroughTheListAndOpensACategory() throws Exception {
        FragmentActivity host = openStudyTab();
        assertEquals(15, items(host).size());
        String screen = Tests.screen(host);
        assertTrue(screen.contains("[按钮] 已下载") && screen.contains("Hello 视频"));
        // 滑到底部加载第二页
        list(host).scrollBy(0, 100000);
        Tests.waitFor(() -> items(host).size() > 15);
        assertEquals(20, items(host).size());

        Intent category = click(host, "一年级课程");
        assertEquals(StudyListActivity.class.getName(), category.getComponent().getClassName());
        // A category row passes its id and a type of 4 to StudyListActivity, which loads that
        // category's two items.
        assertEquals("107", category.getStringExtra("itemId"));
        assertEquals(4, category.getIntExtra("itemType", -1));
        StudyListActivity sub = Robolectric.buildActivity(StudyListActivity.class, category).setup().get();
        Tests.waitFor(() -> items(sub).size() == 2);
        assertTrue(Tests.screen(sub).contains("一年级课程\n"));
        assertTrue(Tests.screen(sub).contains("字母歌视频"));
    }

    @Test
    public void anEmptyFurtherPageKeepsTheListed() throws Exception {
        FragmentActivity host = openStudyTab();
        AtomicBoolean answered = new AtomicBoolean();
        // Replaces the server's answer for further pages with an empty list; the flag records that
        // the request was served.
        Tests.api().register("GetStudyItem_8_0.ashx", p -> {
            answered.set(true);
            return new JSONObject().put("ResultCode", 1).put("Result", new JSONObject().put("AllowDownload", 1).put("List", new JSONArray()));
        });
        list(host).scrollBy(0, 100000);
        View refresh = host.findViewById(R.id.refresh_layout);
        // loadMoreEnable is private to the refresh layout and is read by reflection. Once the
        // empty page is handled, loading more is turned off, while the 15 items stay and the empty
        // view stays hidden.
        Tests.waitFor(() -> answered.get() && !(boolean) ReflectionHelpers.getField(refresh, "loadMoreEnable"));
        assertEquals(15, items(host).size());
        assertEquals(View.GONE, host.findViewById(R.id.empty_view).getVisibility());
        assertFalse((boolean) ReflectionHelpers.getField(refresh, "loadMoreEnable"));
    }

    @Test
    public void itemsOpenTheirPlayerWebPageHomeworkAndSpeech() throws Exception {
        FragmentActivity host = openStudyTab();
        Intent video = click(host, "Hello 视频");
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Tests.api().getAddress() + "/files/hello.mp4", video.getStringExtra("VideoPath"));
        assertEquals("Hello 视频", video.getStringExtra("videoTitle"));
        long clicked = System.currentTimeMillis();
        // One second of real time lets the app's own study report reach the server. Calling the
        // same endpoint again then returns a count of 2.
        Tests.waitFor(() -> System.currentTimeMillis() - clicked > 1000);
        // 服务器记下了这次学习：再记一次是第二次
        assertEquals(2, get("AddStudySituation.ashx?Key=" + key() + "&StudyId=101").getJSONObject("Result").getInt("Count"));

        Intent audio = click(host, "儿歌 2");
        assertEquals(MusicPlayActivity.class.getName(), audio.getComponent().getClassName());
        // Position 2 is the tapped audio's place in the playlist that was handed to the player.
        assertEquals(2, audio.getIntExtra("Position", -1));
        // 播放列表是本页的音频
        assertEquals(8, musicService.getMusicList().size());
        Intent web = click(host, "课外阅读");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://read.example/page/103", web.getStringExtra("UrlPath"));
        assertEquals("课外阅读", web.getStringExtra("Title"));
        Intent homework = click(host, "周末作业");
        assertEquals(WMediaWorkActivity.class.getName(), homework.getComponent().getClassName());
        assertEquals("104", homework.getStringExtra("work_id"));

        assertEquals(AudioSpeechActivity.class.getName(), click(host, "语音评测").getComponent().getClassName());
    }

    @Test
    public void downloadedVideoPlaysFromTheLocalFile() throws Exception {
        FragmentActivity host = openStudyTab();
        row(host, "Hello 视频").performLongClick();
        // A long click offers the download; confirming starts it, and the row's state text turns
        // to the downloaded label once it is done.
        confirmDialog();
        Tests.waitFor(() -> PictureBookTest.state(host, "Hello 视频").equals("已下载"));
        String path = click(host, "Hello 视频").getStringExtra("VideoPath");
        // Once downloaded, the video plays from the study folder, named by its item id 101, and
        // the local file holds the 844 bytes the server sent.
        assertEquals(BasePath.STUDY_PATH + "101", path);
        assertEquals(844, new File(path).length());
        host.findViewById(R.id.topbar_left_btn).performClick();
        assertEquals(StudyCacheActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
