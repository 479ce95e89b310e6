/*
 * Drives the media-homework activities end to end under Robolectric. setUp grants storage and
 * audio permissions and builds a bare host Activity; the intents it starts are fed into the real
 * activities through start(). record() produces an answer recording by clicking the record button
 * twice around a two-second looper advance, then writing bytes to the file the view reports. Each
 * test logs in through Tests.login and checks the outcome both on screen and on the server through
 * StudyTest.get, using the returned key.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RatingBar;

import com.ihimee.chs.R;
import com.norvetra.homework.MediaWorkItemView;
import com.norvetra.homework.WAssignMediaWorkActivity;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.WStudentList;
import com.norvetra.util.js.JSCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Media homework: a teacher assigns it, a student does it from the web page, the teacher scores an answer. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
    /**
     * A plain activity that only launches screens, so that its next started intent can be taken
     * from its shadow.
     */
    private Activity host;

    @Before
    public void setUp() {
        Tests.grantStorage();
        // The audio permission is granted before any activity is built, so recording never stops
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Besides setup(), this reports window focus to the activity, which setup() does not do.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    /** taps record, speaks for 2 s (the microphone writes the file) and taps again */
    private static void record(Activity activity, MediaWorkItemView view) throws Exception {
        activity.findViewById(R.id.fun_record_btn).performClick();
        // The two-second advance between the two clicks is what the assigned work later reports as
        // an audio Duration of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.fun_record_btn).performClick();
        // This needs at least one audio item; otherwise get(0) throws. The item's play path then
        // gets a few ASCII bytes as its content.
        AudioItem audio = view.getItemValue().getAudioList().get(0);
        FileOutputStream out = new FileOutputStream(audio.getPlayPath());
        out.write("#!AMR voice".getBytes(StandardCharsets.US_ASCII));
        out.close();
    }

    @Test
    public void teacherAssignsTextImageAndAudioButNotNothing() throws Exception {
        String key = Tests.login("lilaoshi", "654321").getKey();
        WAssignMediaWorkActivity.openAssignHomework(host, "77", 3);
        WAssignMediaWorkActivity activity = start(WAssignMediaWorkActivity.class, shadowOf(host).getNextStartedActivity()).get();
        // The function layout becomes visible only once the activity has finished loading; the
        // clicks before that would miss.
        Tests.waitFor(() -> activity.findViewById(R.id.work_fun_layout).getVisibility() == View.VISIBLE);

        // Submitting with nothing entered must keep the activity open.
        activity.findViewById(R.id.topbar_right_btn).performClick();
        WebTest.idle();
        assertFalse(activity.isFinishing());

        // The nanoTime suffix makes the description unique, so the scan below finds the work from
        // this run and not an earlier one.
        String desc = "背诵古诗 " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.desc_edit)).setText(desc);
        activity.findViewById(R.id.fun_image_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The image picker's intent is answered with a PNG, as if the user had chosen one.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, WebTest.picked(WebTest.png("poem.png")));
        MediaWorkItemView view = (MediaWorkItemView) activity.findViewById(R.id.media_work_view);
        record(activity, view);

        activity.findViewById(R.id.topbar_right_btn).performClick();
        Tests.waitFor(activity::isFinishing);
        JSONObject work = null;
        // Fetches work ids upward from 1001 until Desc matches. For example, if this work got
        // 1003, the loop fetches 1001, 1002 and 1003, and then the condition stops it. With no
        // match by 1099, work keeps the last fetch or null, and the assertions fail.
        for (int id = 1001; id < 1100 && (work == null || !desc.equals(work.optString("Desc"))); id++) {
            JSONObject result = StudyTest.get("viewMediaWork.ashx?Key=" + key + "&WorkId=" + id).optJSONObject("Result");
            work = result == null ? null : result.getJSONObject("Work");
        }
        // The item id is the one passed to openAssignHomework; the work holds one image and one
        // audio of 2 seconds.
        assertEquals("77", work.getString("ItemId"));
        assertEquals(1, work.getJSONArray("ImageList").length());
        assertEquals(2, work.getJSONArray("AudioList").getJSONObject(0).getInt("Duration"));
    }

    @Test
    public void studentDoesTheWorkFromThePageAndSubmits() throws Exception {
        String key = Tests.login("zhangsan", "123456").getKey();
        WebActivity.openWebPage(host, "http://www.norvetra.example/homework.aspx");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.web_webview);
        ((JSCallback) shadowOf(webView).getJavascriptInterface("external")).CallDoMediaWork("朗读课文", "301", "onWorkDone");
        Intent open = shadowOf(web).getNextStartedActivityForResult().intent;

        // The intent WebActivity started for a result is replayed into WMediaWorkActivity.
        WMediaWorkActivity activity = start(WMediaWorkActivity.class, open).get();
        Tests.waitFor(() -> activity.findViewById(R.id.work_fun_layout).getVisibility() == View.VISIBLE);
        String screen = Tests.screen(activity);
        // The title passed from the page and the work's description from the server must both be
        // on screen.
        assertTrue(screen, screen.contains("朗读课文") && screen.contains("朗读课文第一段，录音后提交"));

        activity.findViewById(R.id.topbar_right_btn).performClick();
        // An empty answer only raises the empty-content toast and does not finish.
        assertEquals(activity.getString(R.string.jx_context_empty), ShadowToast.getTextOfLatestToast());
        MediaWorkItemView answer = (MediaWorkItemView) activity.findViewById(R.id.answer_view);
        ((EditText) answer.findViewById(R.id.desc_edit)).setText("我读完了");
        record(activity, answer);
        activity.findViewById(R.id.topbar_right_btn).performClick();
        Tests.waitFor(activity::isFinishing);
        // Finishing returns RESULT_OK with the work id in the work_id extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("301", result.getStringExtra("work_id"));

        // Handing the result back to WebActivity must make it load a javascript: URL that calls
        // the named callback with the work id and '0'.
        shadowOf(web).receiveResult(open, Activity.RESULT_OK, result);
        WebTest.idle();
        assertEquals("javascript:onWorkDone('301','0')", shadowOf(webView).getLastLoadedUrl());
        // The server now holds the typed description and exactly one audio for work 301.
        JSONObject held = StudyTest.get("viewMediaWork.ashx?Key=" + key + "&WorkId=301").getJSONObject("Result").getJSONObject("Answer");
        assertEquals("我读完了", held.getString("Desc"));
        assertEquals(1, held.getJSONArray("AudioList").length());
    }

    @Test
    public void teacherScoresAWaitingAnswer() throws Exception {
        String key = Tests.login("lilaoshi", "654321").getKey();
        // The teacher opens the work directly with the work_id and work_title extras, without the
        // web page.
        Intent intent = new Intent(host, WMediaWorkActivity.class).putExtra("work_id", "301").putExtra("work_title", "朗读课文");
        WMediaWorkActivity activity = start(WMediaWorkActivity.class, intent).get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.student_list_view);
        Tests.waitFor(() -> list.getExpandableListAdapter() != null);
        // Group 1 of the adapter must be the group of answers waiting for a score.
        WStudentList waiting = (WStudentList) list.getExpandableListAdapter().getGroup(1);
        assertEquals("等待评分", waiting.getStateName());
        // Looks for the student by nick name; if the name is absent, get() throws
        // IndexOutOfBoundsException.
        int child = 0;
        while (!waiting.getStudentList().get(child).getPerson().getNickName().equals("王小明")) {
            child++;
        }
        // getChildView builds the row as the list would, and clicking it opens that student's
        // answer.
        View row = list.getExpandableListAdapter().getChildView(1, child, false, null, list);
        row.performClick();
        View stuWork = activity.findViewById(R.id.stu_work_layout);
        Tests.waitFor(() -> stuWork.getVisibility() == View.VISIBLE);
        assertTrue(Tests.screen(activity).contains("老师，我读完了"));

        ((RatingBar) activity.findViewById(R.id.score_ratingbar)).setRating(3);
        activity.findViewById(R.id.score_btn).performClick();
        Tests.waitFor(() -> stuWork.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.w_score_success), ShadowToast.getTextOfLatestToast());
        assertEquals(3, StudyTest.get("viewStuMediaWork.ashx?Key=" + key + "&WorkId=501").getJSONObject("Result").getInt("ScoreValue"));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(2));
    }
}
