/*
 * Robolectric test of the speech page: a row's sentence is evaluated by recording it, with the
 * overall score and a score per word shown, and sentences are added from a dialog, where empty
 * text is refused. setUp logs in, grants recording and builds the activity with its recycler list;
 * evaluate and addSentence drive rows and the add dialog through clicks.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.activity.speech.AudioSpeechActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    /**
     * Built fresh for every test in setUp, along with the list.
     */
    private AudioSpeechActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Tests.api();
        Tests.grantStorage();
        Tests.login("zhangsan", "123456");
        // Granted before the activity is built, so evaluation can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(AudioSpeechActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        // Looked up again by adapter position on each call rather than held.
        return StudyTest.row(list, position);
    }

    /** reads the sentence of the row (selecting it first) and gives the score shown */
    private String evaluate(int position) {
        // The row is selected first; then its record button starts evaluation and its label
        // switches to "停止评测".
        row(position).performClick();
        row(position).findViewById(R.id.speech_record_btn).performClick();
        assertEquals("停止评测", ((TextView) row(position).findViewById(R.id.speech_record_btn)).getText().toString());
        // 读完后静音 2.5 秒自动结束
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // 5 s is well past the 2.5 s of silence that ends evaluation; the score reads overall
        // first, then one line per word, e.g. "得分：4.8" then "Do  5.0".
        return ((TextView) row(position).findViewById(R.id.speech_score)).getText().toString();
    }

    private void addSentence(String text) {
        // The top bar's right button opens the add dialog; sure_btn confirms, and idle lets the
        // list update before counts are read.
        activity.findViewById(R.id.topbar_right_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.speech_custom_edit)).setText(text);
        dialog.findViewById(R.id.sure_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentencesAreEvaluatedAndAnEmptyOneRefused() {
        assertEquals("得分：4.8\nDo  5.0\nyou  5.0\nlike  4.8\napples  4.3", evaluate(0));
        assertEquals("开始评测", ((TextView) row(0).findViewById(R.id.speech_record_btn)).getText().toString());
        // Empty text is refused: the list keeps its 3 starting rows.
        addSentence("");
        assertEquals(3, list.getAdapter().getItemCount());
        addSentence("I can swim.");
        assertEquals(4, list.getAdapter().getItemCount());
        // The new sentence is added as row 3 with the no-translation placeholder, and it is
        // evaluated like the built-in ones.
        assertTrue(Tests.screen(activity).contains("I can swim.\n暂无译文"));
        assertEquals("得分：4.9\nI  5.0\ncan  5.0\nswim  4.8", evaluate(3));
    }
}
