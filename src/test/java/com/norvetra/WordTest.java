/*
 * Exercises the study tab's word list under Robolectric. A list is downloaded through the study
 * screen's confirm dialog and opened as WordActivity, then checked through its text, its details
 * screen and its practice cards. The second test removes it again from the downloads screen. Each
 * test logs in and grants storage first. Screens started from a list are not launched by the
 * runner; the test takes the started intent and builds the activity from it.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.activity.study.StudyCacheActivity;
import com.norvetra.activity.word.WordActivity;
import com.norvetra.activity.word.WordDetails;
import com.norvetra.activity.word.WordDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WordTest {

    @Before
    public void setUp() throws Exception {
        Tests.api();
        Tests.grantStorage();
        Tests.login("zhangsan", "123456");
    }

    /** downloads the word list from the study tab and opens it */
    private static WordActivity downloadAndOpen(FragmentActivity host) throws Exception {
        // The first click on an item not yet downloaded starts nothing and asks to download. After
        // confirmDialog, the item's state text must read 已下载 before the second click returns the
        // intent that opens the list.
        assertEquals(null, StudyTest.click(host, "第一课单词"));
        StudyTest.confirmDialog();
        Tests.waitFor(() -> PictureBookTest.state(host, "第一课单词").equals("已下载"));
        return Robolectric.buildActivity(WordActivity.class, StudyTest.click(host, "第一课单词")).setup().get();
    }

    /** the word on the practice card */
    private static String card(WordActivity words) {
        // Fails when the card is hidden, so callers can read a word only while practice is
        // showing.
        View card = words.findViewById(R.id.word_card_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        return ((TextView) card.findViewById(R.id.word_content)).getText().toString();
    }

    private static int drawable(WordActivity words) {
        // Compares resource ids rather than pixels: getCreatedFromResId gives the resource the
        // drawable was made from.
        return shadowOf(((ImageView) words.findViewById(R.id.word_state_view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadedWordListOpensDetailsAndPracticeCards() throws Exception {
        WordActivity words = downloadAndOpen(StudyTest.openStudyTab());
        String screen = Tests.screen(words);
        // Each word is followed by its meaning, in the list's order.
        assertTrue(screen.contains("apple\n苹果\ncat\n猫\ndog\n狗"));

        ListView list = (ListView) words.findViewById(R.id.word_list_view);
        // Tapping row 0, apple, starts WordDetailsActivity, which the test builds from that
        // intent.
        StudyTest.tap(list, 0);
        Intent detailsIntent = shadowOf(words).getNextStartedActivity();
        WordDetailsActivity details = Robolectric.buildActivity(WordDetailsActivity.class, detailsIntent).setup().get();
        screen = Tests.screen(details);
        assertTrue(screen.contains("[按钮] apple\n[图片 word_audio_view]\n苹果"));
        assertTrue(screen.contains("I like apples.\n我喜欢苹果。"));
        assertTrue(screen.contains("易混\napply"));
        // 发音是下载到本地的文件
        assertTrue(new File(((WordDetails) detailsIntent.getParcelableExtra("WordDetails")).getWord().getAudioUrl()).isFile());

        // 练习卡：选错标为错，选对后换下一张
        words.findViewById(R.id.topbar_right_btn).performClick();
        assertEquals("apple", card(words));
        words.findViewById(R.id.word_image_view2).performClick();
        assertEquals(R.drawable.icon_error, drawable(words));
        assertEquals("答错了，再试一次", ShadowToast.getTextOfLatestToast());
        words.findViewById(R.id.word_image_view1).performClick();
        assertEquals(R.drawable.icon_correct, drawable(words));
        // Advances 1.1 seconds, enough for the delayed move from the correct card to the next
        // word, cat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("cat", card(words));
    }

    @Test
    public void deletedWordListIsGoneFromDownloads() throws Exception {
        FragmentActivity host = StudyTest.openStudyTab();
        downloadAndOpen(host);
        // The word list is the only download, at position 0, as the empty adapter after deletion
        // confirms.
        StudyCacheActivity downloads = Robolectric.buildActivity(StudyCacheActivity.class).setup().get();
        ListView list = (ListView) downloads.findViewById(R.id.list_view);
        StudyTest.tap(list, 0);
        assertEquals(WordActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
        // The long-click listener is called directly with a null view; confirming the dialog
        // deletes the download and empties the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        StudyTest.confirmDialog();
        assertEquals(0, list.getAdapter().getCount());
        // 学习列表上不再是已下载，点它重新下载
        assertEquals("", PictureBookTest.state(host, "第一课单词"));
        assertEquals(null, StudyTest.click(host, "第一课单词"));
    }
}
