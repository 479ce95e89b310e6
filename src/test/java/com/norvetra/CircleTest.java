/*
 * Robolectric tests for the class-circle feed that start each case logged in as user 1001 with
 * storage access granted. A test opens FriendCircleActivity, drives its views, dialogs and
 * editors, and starts VideoUploadService by hand from the intent the app queued. It then compares
 * the feed on screen with the server's copy of class 11, read through classFeed. The tall-screen
 * qualifier lets more feed rows be laid out, which matters because row() only searches attached
 * rows. Tests that use the unreachable address call Tests.api() again in finally blocks.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.api.ApiServer;
import com.norvetra.friendcircle.FriendCircleActivity;
import com.norvetra.friendcircle.WndGroupDynamicTextEditor;
import com.norvetra.friendcircle.WndGroupDynamicVideoEditor;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The class circle: feed and paging, posting text with images and video, comments, deleting one's post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h4000dp")
public class CircleTest {
    /**
     * api builds URLs to server endpoints. The key used with app is the one from the latest
     * Tests.login, so headerShowsNewMessagesAndTakesNewCover gets the teacher's key while the
     * teacher is logged in.
     */
    private ApiServer api;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        api = Tests.api();
        Tests.grantStorage();
        Tests.login("zhangsan", "123456");
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void openCircleAndPageThroughPosts() throws Exception {
        final FriendCircleActivity feed = openFeed();
        String first = Tests.screen(feed);
        assertTrue(first, first.contains("一年级一班"));
        assertTrue(first, first.contains("班级合唱比赛得了第一名"));
        assertFalse(first, first.contains("开学第一天，孩子们都很开心"));
        // 底部“加载更多”取第二页
        row(feed, "加载更多").performClick();
        // The footer row asks for page two, and the test waits until the older post shows
        // alongside the first page.
        Tests.waitFor(() -> Tests.screen(feed).contains("开学第一天"));
        String both = Tests.screen(feed);
        assertTrue(both, both.contains("开学第一天，孩子们都很开心"));
        assertTrue(both, both.contains("班级合唱比赛得了第一名"));
        // 动态存进了 FriendCache：没有网络时再打开，仍显示第一页
        System.setProperty("norvetra.api", "http://127.0.0.1:1");
        try {
            final FriendCircleActivity offline = Robolectric.buildActivity(FriendCircleActivity.class,
                    new Intent().putExtra("Title", "班级圈")).setup().get();
            Tests.waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
            String cached = Tests.screen(offline);
            assertTrue(cached, cached.contains("班级合唱比赛得了第一名"));
            assertTrue(cached, cached.contains("本周五下午开家长会"));
            assertTrue(cached, cached.contains("李老师"));
        } finally {
            Tests.api();
        }
    }

    @Test
    public void postTextWithTwoImages() throws Exception {
        FriendCircleActivity feed = openFeed();
        Intent editorIntent = choosePublish(feed, 0);
        Activity editor = Robolectric.buildActivity(WndGroupDynamicTextEditor.class, editorIntent).setup().get();
        ((EditText) editor.findViewById(R.id.editor_content)).setText("今天的美术作品");
        GridView grid = (GridView) editor.findViewById(R.id.editor_image_grid);
        // Clicking position 0 with a null view opens the picker. After two images come back the
        // grid holds three cells, because the add cell stays.
        grid.performItemClick(null, 0, 0);   // “+”
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<FileItem> files = new ArrayList<FileItem>();
        files.add(file(image("a.png")));
        files.add(file(image("b.png")));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_images", files));
        assertEquals(3, grid.getAdapter().getCount());   // 两张图片和“+”

        send(feed, editor, editorIntent);
        // The test waits until the text shows and the sending label is gone. Index 0 of
        // serverPosts is then the new post, which must carry two images and a downloadable first
        // big image.
        Tests.waitFor(() -> Tests.screen(feed).contains("今天的美术作品") && !Tests.screen(feed).contains("发送中"));
        JSONObject post = serverPosts().getJSONObject(0);
        assertEquals("今天的美术作品", post.getString("Content"));
        assertEquals(2, post.getJSONArray("ImageList").length());
        assertTrue(fetch(post.getJSONArray("ImageList").getJSONObject(0).getString("BigImage")).length > 0);
        assertEquals(2, ((GridView) row(feed, "今天的美术作品").findViewById(R.id.image_grid_view)).getAdapter().getCount());
    }

    @Test
    public void postVideo() throws Exception {
        FriendCircleActivity feed = openFeed();
        Intent editorIntent = choosePublish(feed, 1);
        // Item 1 of the publish dialog opens the video editor, which starts the picker by itself.
        assertEquals(WndGroupDynamicVideoEditor.class.getName(), editorIntent.getComponent().getClassName());
        ActivityController<WndGroupDynamicVideoEditor> controller = Robolectric.buildActivity(WndGroupDynamicVideoEditor.class, editorIntent).setup();
        Activity editor = controller.get();
        // 编辑器打开即选视频
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The video file is plain text bytes. The server must later return exactly these bytes,
        // which shows the file itself was uploaded. The thumbnail, name and 5000 ms duration are
        // the other fields the picker would fill.
        write(video, "ftypmp42 class circle video".getBytes(StandardCharsets.UTF_8));
        FileItem item = file(video.getPath());
        item.setThumbnailPath(image("thumb.png"));
        item.setFileName("clip.mp4");
        item.setDuration(5000);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_video", item));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.video_preivew_layout).getVisibility());
        // 转屏后：不再打开选择，选好的视频还在
        editor = controller.recreate().get();
        // recreate() rebuilds the editor as on rotation. No second picker may start, and the
        // chosen video must stay shown, so the selection has to survive recreation.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.video_preivew_layout).getVisibility());
        ((EditText) editor.findViewById(R.id.editor_content)).setText("运动会的视频");

        send(feed, editor, editorIntent);
        Tests.waitFor(() -> Tests.screen(feed).contains("运动会的视频") && !Tests.screen(feed).contains("发送中"));
        JSONObject post = serverPosts().getJSONObject(0);
        // The test expects Type 3 and a Video whose Path returns the written bytes and whose
        // ThumbPath is downloadable.
        assertEquals(3, post.getInt("Type"));
        assertEquals("ftypmp42 class circle video",
                new String(fetch(post.getJSONObject("Video").getString("Path")), StandardCharsets.UTF_8));
        assertTrue(fetch(post.getJSONObject("Video").getString("ThumbPath")).length > 0);
        assertEquals(View.VISIBLE, row(feed, "运动会的视频").findViewById(R.id.video_layout).getVisibility());
    }

    @Test
    public void commentOnPostAndEmptyCommentIsNotSent() throws Exception {
        final FriendCircleActivity feed = openFeed();
        View row = row(feed, "班级合唱比赛得了第一名");
        // Tapping the comment button shows the comment bar. An empty send only shows a toast, so
        // the count read afterwards is the baseline.
        row.findViewById(R.id.comment_btn).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.comment_bar).getVisibility());
        // 空评论不发送
        feed.findViewById(R.id.comment_send_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        int before = serverPost("班级合唱比赛得了第一名").getJSONArray("CommentList").length();

        ((EditText) feed.findViewById(R.id.comment_edit)).setText("老师辛苦了");
        feed.findViewById(R.id.comment_send_btn).performClick();
        Tests.waitFor(() -> Tests.screen(feed).contains("老师辛苦了"));
        // The new comment appears as the commenter's name, a colon and the text. The bar hides,
        // and the server gains exactly one comment, the last in CommentList.
        assertTrue(Tests.screen(feed).contains("张三: 老师辛苦了"));
        assertEquals(View.GONE, feed.findViewById(R.id.comment_bar).getVisibility());
        JSONArray comments = serverPost("班级合唱比赛得了第一名").getJSONArray("CommentList");
        assertEquals(before + 1, comments.length());
        assertEquals("老师辛苦了", comments.getJSONObject(comments.length() - 1).getString("Content"));
    }

    @Test
    public void deleteOwnPost() throws Exception {
        final FriendCircleActivity feed = openFeed();
        // 别人的动态没有删除
        assertEquals(View.GONE, row(feed, "本周五下午开家长会").findViewById(R.id.delete_view).getVisibility());
        // Confirming with the dialog's positive button removes the post from the feed and from the
        // server, while other posts stay.
        row(feed, "孩子回家说今天学了新儿歌").findViewById(R.id.delete_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tests.waitFor(() -> !Tests.screen(feed).contains("孩子回家说今天学了新儿歌"));
        assertFalse(Tests.screen(feed).contains("孩子回家说今天学了新儿歌"));
        assertTrue(Tests.screen(feed).contains("本周五下午开家长会"));
        assertEquals(null, serverPost("孩子回家说今天学了新儿歌"));
    }

    @Test
    public void failedUploadIsKeptAndSentAgain() throws Exception {
        final FriendCircleActivity feed = openFeed();
        Intent editorIntent = choosePublish(feed, 0);
        Activity editor = Robolectric.buildActivity(WndGroupDynamicTextEditor.class, editorIntent).setup().get();
        // 空动态不发送
        editor.findViewById(R.id.topbar_right_btn).performClick();
        // An empty post is refused with a toast and the editor stays open.
        assertFalse(editor.isFinishing());
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.editor_content)).setText("断网时写的动态");
        // sendOnly only collects the upload intent, so the service runs after the address is made
        // unreachable and its upload fails.
        Intent upload = sendOnly(feed, editor, editorIntent);
        System.setProperty("norvetra.api", "http://127.0.0.1:1");
        try {
            Robolectric.buildService(VideoUploadService.class, upload).create().startCommand(0, 1);
            Tests.waitFor(() -> Tests.screen(feed).contains("发送失败，点击重发"));
        } finally {
            Tests.api();
        }
        // The failed post stays on screen but must not reach the server.
        assertTrue(Tests.screen(feed).contains("断网时写的动态"));
        assertEquals(null, serverPost("断网时写的动态"));
        // 重新打开班级圈，没发出的动态还在
        final FriendCircleActivity reopened = openFeed();
        // A freshly opened feed still lists the failed post with its retry label, so failed
        // uploads are kept outside the activity. Tapping state_view queues a new upload intent,
        // which is run by hand.
        assertTrue(Tests.screen(reopened).contains("发送失败，点击重发"));
        row(reopened, "断网时写的动态").findViewById(R.id.state_view).performClick();
        Robolectric.buildService(VideoUploadService.class, nextUpload()).create().startCommand(0, 1);
        Tests.waitFor(() -> !Tests.screen(reopened).contains("发送失败") && !Tests.screen(reopened).contains("发送中"));
        assertTrue(Tests.screen(reopened).contains("断网时写的动态"));
        // After the retry, neither label remains and the server holds the post under user 1001.
        assertEquals("1001", serverPost("断网时写的动态").getString("UserId"));
    }

    @Test
    public void uploadInProgressStaysListed() throws Exception {
        final FriendCircleActivity feed = openFeed();
        Intent editorIntent = choosePublish(feed, 0);
        Activity editor = Robolectric.buildActivity(WndGroupDynamicTextEditor.class, editorIntent).setup().get();
        ((EditText) editor.findViewById(R.id.editor_content)).setText("网慢时写的动态");
        Intent upload = sendOnly(feed, editor, editorIntent);
        // a server that takes the upload and never answers
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free port, and the socket never accepts, so the upload connects but
            // gets no reply and stays in progress.
            System.setProperty("norvetra.api", "http://127.0.0.1:" + silent.getLocalPort());
            ServiceController<VideoUploadService> service = Robolectric.buildService(VideoUploadService.class, upload).create().startCommand(0, 1);
            Tests.waitFor(() -> !service.get().getRequestIDList().isEmpty());
            // Garbage collection is forced while the request hangs, and exactly one request id
            // must still be listed afterwards. The service is destroyed inside the try, before the
            // socket closes.
            System.gc();
            assertEquals(1, service.get().getRequestIDList().size());
            service.destroy();
        } finally {
            Tests.api();
        }
    }

    @Test
    public void voiceComment() throws Exception {
        // RECORD_AUDIO is granted so the voice button can start recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final FriendCircleActivity feed = openFeed();
        row(feed, "下周一开始期中复习").findViewById(R.id.comment_btn).performClick();
        TextView voiceBtn = (TextView) feed.findViewById(R.id.comment_voice_btn);
        voiceBtn.performClick();
        // 录音机写下的声音
        assertEquals("停止", voiceBtn.getText().toString());
        // The first click turns the label to the stop text. The bytes are written to AudioRecord's
        // private filePath as if the recorder had produced them.
        Field path = AudioRecord.class.getDeclaredField("filePath");
        path.setAccessible(true);
        write(new File((String) path.get(AudioRecord.getInstance())), "#!AMR voice".getBytes(StandardCharsets.UTF_8));
        // Advancing the main-looper clock by 3600 ms lets the label show elapsed seconds, accepted
        // as 2 or 3 followed by ″.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertTrue(voiceBtn.getText().toString(), voiceBtn.getText().toString().matches("停止 [23]″"));
        // The second click stops and sends. The bar hides, the row gains a play view, and the
        // server's last comment must be Type 2, last at least 3 seconds and return the written
        // bytes.
        voiceBtn.performClick();
        Tests.waitFor(() -> feed.findViewById(R.id.comment_bar).getVisibility() == View.GONE);
        assertNotNull(row(feed, "下周一开始期中复习").findViewById(R.id.comment_play_view));
        JSONArray comments = serverPost("下周一开始期中复习").getJSONArray("CommentList");
        JSONObject voice = comments.getJSONObject(comments.length() - 1);
        assertEquals(2, voice.getInt("Type"));
        assertTrue(voice.getInt("VoiceDuration") >= 3);
        assertEquals("#!AMR voice", new String(fetch(voice.getString("VoiceUrl")), StandardCharsets.UTF_8));
    }

    @Test
    public void headerShowsNewMessagesAndTakesNewCover() throws Exception {
        // 老师评论了张三的动态
        Tests.login("lilaoshi", "654321");
        // While the teacher is logged in, a comment is posted directly with the teacher's key on a
        // post by user 1001, with the text URL-encoded.
        fetch(api.getAddress() + "/api/trends_comment.ashx?Type=1&Content=" + java.net.URLEncoder.encode("升旗时站得很直", "UTF-8")
                + "&TrendsId=" + serverPost("今天的升旗仪式很精彩").getInt("Id") + "&Key=" + app.getKey());
        Tests.login("zhangsan", "123456");
        final FriendCircleActivity feed = openFeed();
        // Back as user 1001, the header shows a new-message count. Clicking it opens a dialog, and
        // after idling that dialog's view tree must contain the comment while the header hides.
        assertTrue(Tests.screen(feed), Tests.screen(feed).contains("条新消息"));
        feed.findViewById(R.id.new_msg_layout).performClick();
        AlertDialog messages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contains(messages.getWindow().getDecorView(), "升旗时站得很直"));
        assertEquals(View.GONE, feed.findViewById(R.id.new_msg_layout).getVisibility());

        // 点封面换一张
        feed.findViewById(R.id.cover_view).performClick();
        // Tapping the cover starts the picker. After one image comes back, the test waits until
        // the server reports a non-empty CoverUrl that serves a body.
        Intent pick = shadowOf(feed).getNextStartedActivityForResult().intent;
        ArrayList<FileItem> files = new ArrayList<FileItem>();
        files.add(file(image("cover.png")));
        shadowOf(feed).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_images", files));
        Tests.waitFor(() -> !coverUrl().isEmpty());
        assertTrue(fetch(coverUrl()).length > 0);
    }

    // ---------------------------------------------------------------- helpers

    private FriendCircleActivity openFeed() throws Exception {
        // The load-more footer appears only once the first page is shown, so waiting for its text
        // means the feed has loaded.
        final FriendCircleActivity feed = Robolectric.buildActivity(FriendCircleActivity.class,
                new Intent().putExtra("Title", "班级圈")).setup().get();
        Tests.waitFor(() -> Tests.screen(feed).contains("加载更多"));
        return feed;
    }

    /** 右上角“发布”，选第 which 项，返回打开编辑器的 Intent */
    private Intent choosePublish(FriendCircleActivity feed, int which) {
        // The publish button opens a list dialog, and clicking item which starts the matching
        // editor for a result. That intent is returned so the result can be delivered back to the
        // feed later.
        feed.findViewById(R.id.topbar_right_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return shadowOf(feed).getNextStartedActivityForResult().intent;
    }

    /** 编辑器右上角“发送”，编辑器的结果回到班级圈，运行它启动的上传服务 */
    private void send(FriendCircleActivity feed, Activity editor, Intent editorIntent) {
        // The idle lets the feed handle the editor result before the sending label is checked.
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1.
        Intent upload = sendOnly(feed, editor, editorIntent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Tests.screen(feed).contains("发送中"));
        Robolectric.buildService(VideoUploadService.class, upload).create().startCommand(0, 1);
    }

    /**
     * Clicking send must finish the editor and queue the upload service. The intent is popped
     * before the feed receives RESULT_OK with null data, and it is returned without being run.
     */
    private Intent sendOnly(FriendCircleActivity feed, Activity editor, Intent editorIntent) {
        editor.findViewById(R.id.topbar_right_btn).performClick();
        assertTrue(editor.isFinishing());
        Intent upload = nextUpload();   // 登录时启动的推送服务在前
        shadowOf(feed).receiveResult(editorIntent, Activity.RESULT_OK, null);
        return upload;
    }

    /**
     * Started services are popped in order, skipping each one that is not VideoUploadService, such
     * as the push service started at login.
     */
    private static Intent nextUpload() {
        Intent upload;
        do {
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!VideoUploadService.class.getName().equals(upload.getComponent().getClassName()));
        return upload;
    }

    /**
     * Only rows currently attached to the list are searched. A miss throws with the whole screen
     * text to show what was on screen.
     */
    private View row(Activity feed, String text) {
        ListView list = (ListView) feed.findViewById(R.id.dynamic_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + "\n" + Tests.screen(feed));
    }

    /**
     * Recursive: a TextView matches on a substring of its text, and a ViewGroup matches when any
     * descendant does.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static FileItem file(String path) {
        FileItem item = new FileItem();
        item.setPath(path);
        return item;
    }

    /**
     * java.awt ImageIO runs on the JVM side and writes real 40x30 PNG bytes into the cache. The
     * file's path is returned.
     */
    private static String image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        write(file, out.toByteArray());
        return file.getPath();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    /** the server's answer to class 11's feed with the given paging */
    private JSONObject classFeed(String paging) throws Exception {
        // paging must start with "&" because it is inserted before Key. An empty string leaves
        // paging to the server's defaults, as coverUrl does.
        String url = api.getAddress() + "/api/get_class_trends_list_page.ashx?ClassId=11" + paging + "&Key=" + app.getKey();
        return new JSONObject(new String(fetch(url), StandardCharsets.UTF_8)).getJSONObject("Result");
    }

    /** what the server now holds: class 11's posts, newest first */
    private JSONArray serverPosts() throws Exception {
        // One page of 100 is meant to cover every post of the class, so lookups see them all.
        return classFeed("&PageIndex=1&PageSize=100").getJSONArray("List");
    }

    private String coverUrl() {
        // Checked exceptions are rethrown unchecked so the method can run inside the waitFor
        // lambda.
        try {
            return classFeed("").getString("CoverUrl");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject serverPost(String content) throws Exception {
        JSONArray posts = serverPosts();
        // Only an exact Content match counts, and the first one wins. null when absent is what the
        // delete and failed-upload tests assert.
        for (int i = 0; i < posts.length(); i++) {
            if (content.equals(posts.getJSONObject(i).getString("Content"))) {
                return posts.getJSONObject(i);
            }
        }
        return null;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads in 4096-byte chunks until read returns -1 and returns every byte read. The stream
        // is closed afterwards.
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
