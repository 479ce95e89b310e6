/*
 * Robolectric tests of the picture book: downloading it from the study tab, reading it in listen,
 * read-after and read modes, a download refused for a book without pages, sharing that needs the
 * local audio, and recording a narrated copy that is saved locally and uploaded before it is
 * shared. setUp logs in against the test API and gives every audio source a 9-second length, so
 * page turns land at fixed clock times, and idle steps through those times on the main looper.
 * downloadBook and open are the usual entry path: the first yields the reader intent, and the
 * second builds the reader and waits until its latest dialog has closed.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.activity.study.StudyPictureActivity;
import com.norvetra.activity.study.StudyPictureCacheActivity;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.PictureBundle;
import com.norvetra.activity.study.model.PictureItem;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.download.CachePictureBookManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Under Robolectric, timers and delayed posts only run when the main looper is idled, so every
 * timing check below goes through idle.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {
    /**
     * The listen and read-after buttons each start their mode on one click and stop it on the
     * next, which the reading test relies on before switching modes.
     */
    private static final int HEAR = R.id.study_hear_btn, READ_AFTER = R.id.study_read_after_btn;

    @Before
    public void setUp() throws Exception {
        Tests.api();
        Tests.grantStorage();
        Tests.login("zhangsan", "123456");
        // 每个音频 9 秒（绘本三页从 0、3、6 秒开始）
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(9000, 0));
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then, which is what fires
     * the page-turn and countdown timers.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** downloads the book from the study tab and taps it again */
    static Intent downloadBook() throws Exception {
        FragmentActivity host = StudyTest.openStudyTab();
        // A first tap on a book not yet downloaded starts no activity, so the returned intent is
        // null; it asks to download instead, and confirmDialog accepts.
        assertEquals(null, StudyTest.click(host, "小熊绘本"));
        StudyTest.confirmDialog();
        // Only after the row's state text becomes "已下载" does a tap open the reader.
        Tests.waitFor(() -> state(host, "小熊绘本").equals("已下载"));
        // The intent carries the book as the "PictureItem" parcelable, with local file paths for
        // its audio and page photos.
        return StudyTest.click(host, "小熊绘本");
    }

    /**
     * Reads the state_view text of the study row with this title; an empty string means the row
     * shows no download state.
     */
    static String state(Activity host, String title) {
        return ((TextView) StudyTest.row(host, title).findViewById(R.id.state_view)).getText().toString();
    }

    private static StudyPictureActivity open(Intent intent) throws Exception {
        // setup() runs create, start and resume, so the reader's views exist when this returns.
        StudyPictureActivity reader = Robolectric.buildActivity(StudyPictureActivity.class, intent).setup().get();
        // Passes when no dialog was ever shown or the latest one has been dismissed, so tests
        // begin once the reader has finished loading.
        Tests.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return reader;
    }

    private static int page(Activity reader) {
        // The pager's current index is the page number: 0, 1 or 2 for the three pages.
        return ((ViewPager) reader.findViewById(R.id.picture_pager)).getCurrentItem();
    }

    private static String text(Activity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadedBookIsReadInHearReadAfterAndReadModes() throws Exception {
        Intent intent = downloadBook();
        PictureBundle bundle = intent.getParcelableExtra("PictureItem");
        // 图片和音频是下载到本地的文件
        assertTrue(new File(bundle.getAudioUrl()).isFile());
        // Index 2 is the last of the three pages, so its photo being a file shows the page images
        // were saved locally too.
        assertTrue(new File(bundle.getContent().get(2).getPhoto()).isFile());

        StudyPictureActivity reader = open(intent);
        assertEquals("小熊起床了。", text(reader, R.id.desc_view));
        // 听：按音频的时间自动翻页
        reader.findViewById(HEAR).performClick();
        // Listen mode plays from page 0 and the pager follows the audio clock: pages start at 0, 3
        // and 6 seconds, so 3.1 seconds in it has turned to page 1 and shows that page's caption.
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
        idle(3100);
        assertEquals(1, page(reader));
        assertEquals("小熊去上学。", text(reader, R.id.desc_view));
        // Stops listening so read-after starts from its own beginning.
        reader.findViewById(HEAR).performClick();

        // 跟读：每页停下来，等两倍时间再翻
        reader.findViewById(READ_AFTER).performClick();
        // Read-after starts again from page 0 and keeps each page for twice its audio span: page 0
        // spans 3 s, so at 3.1 s it is still shown, and the turn at 6 s is passed after the next 3
        // s (6.1 s in all).
        idle(3100);
        assertEquals(0, page(reader));
        idle(3000);
        assertEquals(1, page(reader));
        reader.findViewById(READ_AFTER).performClick();

        // 读：只倒计时，不放音频，最后一页读完提示完成
        reader.findViewById(R.id.study_read_btn).performClick();
        // Read mode only counts down, with no audio; 1.5 s into the 3-second first page, the
        // remaining time shows as 1 second.
        idle(1500);
        assertEquals("剩余 1 秒", text(reader, R.id.picture_time_text));
        // 1.5 + 7.7 = 9.2 s passes the 9-second end, so the pager rests on the last page, index 2,
        // and a dialog reports completion.
        idle(7700);
        assertEquals(2, page(reader));
        assertEquals("播放完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bookWithoutPagesFailsToDownload() throws Exception {
        FragmentActivity host = StudyTest.openStudyTab();
        // The book's detail response is replaced by one with ResultCode 1 and a Name but no
        // Content list, so the download has no pages.
        Tests.api().register("GetDrawBook.ashx", p -> new JSONObject().put("ResultCode", 1).put("Result", new JSONObject().put("Name", "小熊绘本")));
        StudyTest.click(host, "小熊绘本");
        StudyTest.confirmDialog();
        Tests.waitFor(() -> ShadowToast.showedToast("资源信息错误"));
        assertTrue(ShadowToast.showedToast("资源信息错误"));
        // The failed download leaves the row with no state text, as for a book never downloaded.
        assertEquals("", state(host, "小熊绘本"));
    }

    @Test
    public void studyListBookIsUploadedBeforeItIsShared() throws Exception {
        Intent intent = downloadBook();
        StudyPictureActivity reader = open(intent);
        // The audio is moved aside rather than deleted, so it can be put back for the second share
        // attempt.
        File audio = new File(((PictureBundle) intent.getParcelableExtra("PictureItem")).getAudioUrl());
        File moved = new File(audio.getPath() + ".moved");
        assertTrue(audio.renameTo(moved));
        // The top bar's right button begins sharing, which asks for confirmation first.
        reader.findViewById(R.id.topbar_right_btn).performClick();
        StudyTest.confirmDialog();
        // With the local audio gone, sharing ends in a toast and no dialog is left showing.
        Tests.waitFor(() -> "本地资源已删除，无法分享".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the file back in place, the same steps reach the share dialog holding
        // share_grid_view.
        assertTrue(moved.renameTo(audio));
        reader.findViewById(R.id.topbar_right_btn).performClick();
        StudyTest.confirmDialog();
        Tests.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_grid_view) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recordSaveUploadAndShareABook() throws Exception {
        Intent intent = downloadBook();
        // Recording needs RECORD_AUDIO, granted before the reader opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StudyPictureActivity reader = open(intent);
        reader.findViewById(R.id.study_record_btn).performClick();
        // Robolectric 的录音不写文件：放一个录音文件
        Field field = AudioRecord.class.getDeclaredField("filePath");
        // AudioRecord's private filePath is read from its singleton, and an empty file is created
        // there so the later save finds a recording file.
        field.setAccessible(true);
        new FileOutputStream((String) field.get(AudioRecord.getInstance())).close();
        ViewPager pager = (ViewPager) reader.findViewById(R.id.picture_pager);
        // Each page keeps the recording offset at which it was last shown: page 0 at 0 s, page 2
        // first at 4 s, page 1 at 5 s, then page 2 again at 6 s, giving "0 5 6".
        idle(4000);
        pager.setCurrentItem(2);
        idle(1000);
        // 回到第二页重录：它的时间记为 5 秒
        pager.setCurrentItem(1);
        idle(1000);
        pager.setCurrentItem(2);
        // A second click stops recording and opens the save dialog.
        reader.findViewById(R.id.study_record_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_save_btn).performClick();
        assertEquals("已保存到“我的绘本”", ShadowToast.getTextOfLatestToast());
        // The saved copy is stored locally under the id "-1", which the reader intent from the
        // book list also carries.
        List<PictureItem> pages = CachePictureBookManager.getInstance().getPictureBook("-1").getContent();
        assertEquals("0 5 6", pages.get(0).getTime() + " " + pages.get(1).getTime() + " " + pages.get(2).getTime());

        // 我的绘本：打开录好的绘本，分享前先上传
        StudyPictureCacheActivity books = Robolectric.buildActivity(StudyPictureCacheActivity.class).setup().get();
        // The user's book list shows the saved copy; tapping its first row starts the reader with
        // it.
        assertTrue(Tests.screen(books).contains("小熊绘本"));
        StudyTest.tap((ListView) books.findViewById(R.id.list_view), 0);
        Intent cached = shadowOf(books).getNextStartedActivity();
        assertEquals("-1", ((PictureBundle) cached.getParcelableExtra("PictureItem")).getId());
        StudyPictureActivity player = open(cached);
        player.findViewById(R.id.topbar_right_btn).performClick();
        // Sharing a local copy uploads it first; the wait polls until the cache holds a share URL
        // for id -1.
        StudyTest.confirmDialog();
        StudyPictureCache cache = new StudyPictureCache(player, "1001");
        Tests.waitFor(() -> !cache.queryShareUrlById(-1).isEmpty());
        String shareUrl = cache.queryShareUrlById(-1);
        // getResId is the server's id for the uploaded book, used below to fetch it back; the
        // cache is closed once both values are read.
        int bookId = cache.getStudyItem("-1").getResId();
        cache.close();
        // The share URL points at a file served from the test API's address.
        assertTrue(shareUrl.startsWith(Tests.api().getAddress() + "/files/"));
        // 服务器保存了录音和三页图片
        JSONObject book = StudyTest.get("GetDrawBook.ashx?key=" + StudyTest.key() + "&id=" + bookId).getJSONObject("Result");
        assertEquals(3, book.getJSONArray("Content").length());
        // Page 1's time on the server is 5, the re-recorded offset, so the upload carried the
        // times saved locally.
        assertEquals(5, book.getJSONArray("Content").getJSONObject(1).getInt("Time"));
        assertTrue(book.getString("AudioUrl").startsWith(Tests.api().getAddress() + "/files/"));

        // 分享给老师
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid_view);
        // The first entry of the share grid opens ChatLinkGroupActivity.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(ChatLinkGroupActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // Going back finishes the reader with RESULT_OK, returning the book with its share URL
        // set.
        player.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(shareUrl, ((PictureBundle) shadowOf(player).getResultIntent().getParcelableExtra("PictureItem")).getShareUrl());
    }
}
