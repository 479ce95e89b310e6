/*
 * Robolectric tests that drive the chat screens against the HTTP server that Tests.api() returns.
 * Each test logs in through Tests.login and opens an activity with hand-built extras. It then acts
 * on views and checks both the screen and the server's copy of the conversation, read back with
 * serverChat. Main-looper work is flushed and lists are measured and laid out by hand before rows
 * are inspected, because list rows only exist after layout. Some tests switch accounts mid-test,
 * and the account in effect decides the Key sent with every server query.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ihimee.chs.R;
import com.norvetra.activity.study.model.PictureBundle;
import com.norvetra.chat.ChatActivity;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.chat.view.ChatImageVoiceLeftView;
import com.norvetra.chat.view.ChatPhotoRightView;
import com.norvetra.chat.view.ChatPictureBookLeftView;
import com.norvetra.chat.view.ChatTextRightView;
import com.norvetra.notice.NoticeManageCenter;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Runs before each test. The failure test calls Tests.api() again after pointing the
     * norvetra.api property at an unreachable address, and relies on that call to make later
     * requests reach the server.
     */
    @Before
    public void setUp() throws Exception {
        Tests.api();
        Tests.grantStorage();
    }

    /**
     * getKey() returns the key of the latest Tests.login. aPushedMessageShowsInTheOpenConversation
     * reads it between two logins to send as the teacher account.
     */
    private MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** the conversation with the teacher as the contacts screen opens it */
    private ChatActivity openChatWithTeacher() throws Exception {
        // Opening waits for at least two adapter rows and then requires a known message on screen,
        // so callers start from a loaded conversation. Counts they read afterwards serve as the
        // baseline for new rows.
        LinkItem teacher = new LinkItem();
        teacher.setUserId("2001");
        teacher.setUserName("李老师");
        Intent intent = new Intent(app(), ChatActivity.class);
        intent.putExtra("FriendItem", teacher);
        intent.putExtra("Group", false);
        intent.putExtra("mailbox_principal", 3);
        intent.putExtra("Title", "李老师");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView list = chat.findViewById(R.id.chat_list_view);
        Tests.waitFor(() -> list.getAdapter().getCount() >= 2);
        layout(list);
        assertTrue(Tests.screen(chat).contains("明天请带水彩笔"));
        return chat;
    }

    /** lays the list out again so that its rows show the adapter's data */
    private static void layout(ViewGroup list) {
        // The idle comes first so adapter changes posted to the main looper land before measuring.
        // The exact 1080x4000 size gives the list room to create rows for a whole short
        // conversation; otherwise getChildAt sees only the rows that fitted earlier.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static <T extends View> T row(ViewGroup list, Class<T> type) {
        layout(list);
        // Scanning from the last child returns the lowest matching row on screen, which is the
        // newest message of that type, such as the photo just sent. It returns null when no such
        // row is laid out.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(list.getChildAt(i))) {
                return type.cast(list.getChildAt(i));
            }
        }
        return null;
    }

    /** what the stand-in holds of the conversation of the logged-in user with userId */
    private JSONArray serverChat(String userId) {
        return serverChat("GetChatList_7_0.ashx", userId);
    }

    private JSONArray serverChat(String endpoint, String userId) {
        // The URL is address/api/endpoint?Key=…&UserId=…, with userId not encoded, so only plain
        // ids fit. The "\\A" delimiter makes Scanner return the whole body as one token. Checked
        // exceptions are rethrown unchecked so the method can run inside waitFor lambdas.
        try (InputStream in = new URL(Tests.api().getAddress() + "/api/" + endpoint + "?Key=" + app().getKey()
                + "&UserId=" + userId).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONArray("Result");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** a request to the stand-in as another user would send it */
    private static void post(String endpoint, String query) throws Exception {
        // The query is appended as given, so callers must encode values themselves, as the push
        // test does with URLEncoder. The assertion fails the test unless the body contains
        // "ResultCode":1.
        try (InputStream in = new URL(Tests.api().getAddress() + "/api/" + endpoint + "?" + query).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"ResultCode\":1"));
        }
    }

    private static ImageView failIcon(ViewGroup row) {
        // Depth-first search: a child's subtree is searched before the child itself, and the first
        // hit wins. A match must be a visible ImageView whose drawable Robolectric records as
        // created from msg_state_fail; a hidden icon or a different drawable gives null.
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            ImageView inside = child instanceof ViewGroup ? failIcon((ViewGroup) child) : null;
            if (inside != null) {
                return inside;
            }
            if (child instanceof ImageView && child.getVisibility() == View.VISIBLE && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == R.drawable.msg_state_fail) {
                return (ImageView) child;
            }
        }
        return null;
    }

    private static JSONObject last(JSONArray array) {
        // For an empty array the index is -1, and optJSONObject then returns null instead of
        // throwing.
        return array.optJSONObject(array.length() - 1);
    }

    /**
     * Row 0 of the collapsed list is the first class's header, and its new-message mark must show
     * because a contact inside has unread messages.
     */
    @Test
    public void contactsOfAClassShowWhoHasNewMessages() throws Exception {
        Tests.login("zhangsan", "123456");
        Intent intent = new Intent(app(), ChatLinkActivity.class).putExtra("Title", "老师说");
        ActivityController<ChatLinkActivity> controller = Robolectric.buildActivity(ChatLinkActivity.class, intent).setup();
        ChatLinkActivity links = controller.get();
        ExpandableListView list = links.findViewById(R.id.chat_link_list_view);
        Tests.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        layout(list);
        assertTrue(Tests.screen(links).contains("一年级一班"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.group_new_view).getVisibility());

        // After expanding, child 0 is still the header, so children 1 and 2 are the class's first
        // two contacts. The first contact has unread messages and the second has none.
        list.expandGroup(0);
        layout(list);
        String screen = Tests.screen(links);
        assertTrue(screen, screen.contains("李老师\n"));
        assertTrue(screen, screen.contains("王小明妈妈\n"));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.new_view).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.new_view).getVisibility());

        // Position 1 is the first contact, and the intent it starts must carry that contact as
        // FriendItem with id 2001.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = shadowOf(links).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        LinkItem teacher = next.getParcelableExtra("FriendItem");
        assertEquals("2001", teacher.getUserId());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        ListView messages = chat.findViewById(R.id.chat_list_view);
        Tests.waitFor(() -> messages.getAdapter().getCount() >= 2);
        // Loading the conversation is what clears the unread state. Pausing and resuming the
        // contacts screen makes it show the change, after which the first contact's mark is
        // invisible.
        chat.finish();
        controller.pause().resume();
        layout(list);
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.new_view).getVisibility());
    }

    @Test
    public void sendAText() throws Exception {
        Tests.login("zhangsan", "123456");
        ChatActivity chat = openChatWithTeacher();
        ListView list = chat.findViewById(R.id.chat_list_view);
        // These baselines let later assertions require exactly one new row and exactly one new
        // server entry.
        int count = list.getAdapter().getCount();
        int onServer = serverChat("2001").length();

        // With an empty input, pressing send only shows the empty-content toast and adds no row.
        chat.findViewById(R.id.chat_send_btn).performClick();
        assertEquals(chat.getString(R.string.jx_context_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(count, list.getAdapter().getCount());

        ((EditText) chat.findViewById(R.id.chat_edit_view)).setText("好的，谢谢老师");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // The row is added at index count before the server answers, in PROGRESS state, and the
        // input is cleared. The same item turns SUCCESS once the request completes.
        assertEquals(count + 1, list.getAdapter().getCount());
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_edit_view)).getText().toString());
        assertEquals(ChatState.PROGRESS.value, ((ChatItem) list.getAdapter().getItem(count)).getSendType());
        Tests.waitFor(() -> ((ChatItem) list.getAdapter().getItem(count)).getSendType() == ChatState.SUCCESS.value);
        assertEquals(ChatState.SUCCESS.value, ((ChatItem) list.getAdapter().getItem(count)).getSendType());
        assertTrue(Tests.screen(chat).contains("好的，谢谢老师"));
        // The server's newest entry must hold the text, sent by user 1001, the account logged in
        // here.
        JSONObject sent = last(serverChat("2001"));
        assertEquals("好的，谢谢老师", sent.getString("Content"));
        assertEquals("1001", sent.getString("SenderId"));
        assertEquals(onServer + 1, serverChat("2001").length());
    }

    @Test
    public void sendAPhoto() throws Exception {
        Tests.login("zhangsan", "123456");
        ChatActivity chat = openChatWithTeacher();
        // The photo button opens the picker limited to one image.
        chat.findViewById(R.id.chat_photo_btn).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra(SelectPhotoActivity.MAX_NUMBER, 0));

        // A real 40x30 PNG is written to the cache so the upload has an image file to read. It is
        // then returned as the picker's result.
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileItem item = new FileItem();
        item.setPath(photo.getPath());
        ArrayList<FileItem> picked = new ArrayList<FileItem>();
        picked.add(item);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES, picked));
        ListView list = chat.findViewById(R.id.chat_list_view);
        ChatPhotoRightView row = row(list, ChatPhotoRightView.class);
        assertNotNull(row);
        // 长按出菜单并消费掉，松手时不再当作点击打开图片
        assertTrue(((View) ReflectionHelpers.getField(row, "photoLayout")).performLongClick());

        // The test waits until the newest server entry has FileType 2, then checks that its Path
        // is under /files/ and serves a body. read() returns -1 only when the body is empty.
        Tests.waitFor(() -> last(serverChat("2001")).optInt("FileType") == 2);
        JSONObject sent = last(serverChat("2001"));
        assertTrue(sent.getString("Path").contains("/files/"));
        try (InputStream in = new URL(sent.getString("Path")).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void playTheVoiceOfAnImageWithVoiceMessage() throws Exception {
        Tests.login("zhangsan", "123456");
        ChatActivity chat = openChatWithTeacher();
        String voice = Tests.api().getAddress() + "/files/chat_voice.mp3";
        // This registers a 3000 ms media entry with no preparation delay for the voice URL.
        // Without it, ShadowMediaPlayer has no info for that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatImageVoiceLeftView row = row(chat.findViewById(R.id.chat_list_view), ChatImageVoiceLeftView.class);
        ImageView play = row.findViewById(R.id.record_play_btn_view);
        // The first click starts playback, and after idling the main looper the button shows the
        // stop drawable. The second click switches back to the play drawable with no further
        // idling.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.audio_stop_btn, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        assertEquals(R.drawable.audio_play_btn, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /** the teacher's share screen for a picture book, as StudyPictureActivity opens it, with the classes loaded */
    private ChatLinkGroupActivity openShare() throws Exception {
        // This logs in as the teacher account, so a test that later needs user 1001 must log in
        // again.
        Tests.login("lilaoshi", "654321");
        PictureBundle book = new PictureBundle();
        book.setResID("501");
        book.setName("小熊过河");
        book.setShareUrl("http://www.norvetra.example/book/501");
        // A plain Activity hosts startSharePicture so that its intent can be popped and replayed.
        // Waiting for exactly two groups means both classes have loaded.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatLinkGroupActivity.startSharePicture(host, book);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ChatLinkGroupActivity share = Robolectric.buildActivity(ChatLinkGroupActivity.class, intent).setup().get();
        ExpandableListView list = share.findViewById(R.id.chat_link_group_list_view);
        Tests.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        return share;
    }

    @Test
    public void shareAPictureBookToTwoContacts() throws Exception {
        ChatLinkGroupActivity share = openShare();
        ExpandableListView list = share.findViewById(R.id.chat_link_group_list_view);
        // After expanding group 0, children 1 and 2 are its first two contacts. The list is laid
        // out again between the clicks so the second lookup sees current rows.
        list.expandGroup(0);
        layout(list);
        assertTrue(Tests.screen(share).contains("张三"));
        list.getChildAt(1).findViewById(R.id.chat_child_checkbox).performClick();
        layout(list);
        list.getChildAt(2).findViewById(R.id.chat_child_checkbox).performClick();
        share.findViewById(R.id.topbar_right_btn).performClick();
        Tests.waitFor(share::isFinishing);
        assertEquals(share.getString(R.string.chat_share_success), ShadowToast.getTextOfLatestToast());
        // Both chosen ids get an entry with FileType 5 carrying the book's name and id, while
        // 1003, left unchosen, gets nothing.
        for (String parent : new String[] { "1001", "1002" }) {
            JSONObject sent = last(serverChat(parent));
            assertEquals(5, sent.getInt("FileType"));
            assertEquals("小熊过河", sent.getString("Content"));
            assertEquals("501", sent.getString("BookId"));
        }
        assertFalse(serverChat("1003").length() > 0);

        // As user 1001, the shared book shows as a left-hand row. Clicking the icon's parent opens
        // WebActivity with the share URL set in openShare.
        Tests.login("zhangsan", "123456");
        ChatActivity chat = openChatWithTeacher();
        ChatPictureBookLeftView row = row(chat.findViewById(R.id.chat_list_view), ChatPictureBookLeftView.class);
        ((View) row.findViewById(R.id.icon).getParent()).performClick();
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.norvetra.example/book/501", web.getStringExtra("UrlPath"));
    }

    @Test
    public void sharingNeedsAChoiceAndAClassReachesEachOfItsPeople() throws Exception {
        ChatLinkGroupActivity share = openShare();
        // With nothing checked, sending only shows a toast and the screen stays open.
        share.findViewById(R.id.topbar_right_btn).performClick();
        assertEquals(share.getString(R.string.chat_share_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        ExpandableListView list = share.findViewById(R.id.chat_link_group_list_view);
        // Without expanding, child 1 is the second class's header. Checking it selects the whole
        // class, which must reach 1003 but not 1001 of the first class.
        layout(list);
        list.getChildAt(1).findViewById(R.id.chat_group_checkbox).performClick();
        share.findViewById(R.id.topbar_right_btn).performClick();
        Tests.waitFor(share::isFinishing);
        assertEquals("小熊过河", last(serverChat("1003")).getString("Content"));
        assertFalse(serverChat("1001").toString().contains("小熊过河"));
    }

    @Test
    public void aTextThatFailsToSendIsSentAgainFromItsFailMark() throws Exception {
        Tests.login("zhangsan", "123456");
        ChatActivity chat = openChatWithTeacher();
        ListView list = chat.findViewById(R.id.chat_list_view);
        int count = list.getAdapter().getCount();
        // Port 1 on loopback is used as an address where the send is expected to fail. The new row
        // therefore ends in FAIL and shows the fail mark.
        System.setProperty("norvetra.api", "http://127.0.0.1:1");
        ((EditText) chat.findViewById(R.id.chat_edit_view)).setText("网络断了");
        chat.findViewById(R.id.chat_send_btn).performClick();
        Tests.waitFor(() -> ((ChatItem) list.getAdapter().getItem(count)).getSendType() == ChatState.FAIL.value);
        ImageView fail = failIcon(row(list, ChatTextRightView.class));
        assertNotNull(fail);

        // Tapping the mark opens a confirmation dialog, and its positive button resends the same
        // item at index count. The list therefore grows by one row only, that row turns SUCCESS,
        // and the mark goes away.
        Tests.api();
        fail.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tests.waitFor(() -> ((ChatItem) list.getAdapter().getItem(count)).getSendType() == ChatState.SUCCESS.value);
        assertEquals(count + 1, list.getAdapter().getCount());
        assertEquals("网络断了", last(serverChat("2001")).getString("Content"));
        assertEquals(null, failIcon(row(list, ChatTextRightView.class)));
    }

    @Test
    public void aPushedMessageShowsInTheOpenConversation() throws Exception {
        // The teacher's key is taken from a separate login before user 1001 logs in. The post to
        // user 1001 is then sent with that key, as the teacher would send it.
        Tests.login("lilaoshi", "654321");
        String teacherKey = app().getKey();
        Tests.login("zhangsan", "123456");
        ChatActivity chat = openChatWithTeacher();
        ListView list = chat.findViewById(R.id.chat_list_view);
        int count = list.getAdapter().getCount();
        post("AddChat_7_0.ashx", "Key=" + teacherKey + "&UserId=1001&FileType=1&Content=" + URLEncoder.encode("放学改到四点", "UTF-8"));
        // The broadcast through NoticeManageCenter with function_type 3 is what makes the open
        // conversation pick up the new message. The test waits for the list to grow past its
        // earlier count.
        NoticeManageCenter.getInstance().sendNotice(new Intent("norvetra.action.PUSH_MESSAGE").putExtra("function_type", 3));
        Tests.waitFor(() -> list.getAdapter().getCount() > count);
        layout(list);
        assertTrue(Tests.screen(chat).contains("放学改到四点"));
    }

    @Test
    public void theMailboxConversationGoesToThePrincipalsMailbox() throws Exception {
        Tests.login("zhangsan", "123456");
        // The friend has user id "0" and mailbox_principal 18, and the conversation starts empty,
        // so the sent text is item 0. The server must store it under GetMailChatList.ashx and not
        // in the normal chat list for user 0.
        LinkItem mailbox = new LinkItem();
        mailbox.setUserId("0");
        mailbox.setUserName("校长信箱");
        Intent intent = new Intent(app(), ChatActivity.class).putExtra("FriendItem", mailbox).putExtra("Group", false)
                .putExtra("mailbox_principal", 18).putExtra("Title", "校长信箱");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_edit_view)).setText("建议增加课外活动");
        chat.findViewById(R.id.chat_send_btn).performClick();
        ListView list = chat.findViewById(R.id.chat_list_view);
        Tests.waitFor(() -> ((ChatItem) list.getAdapter().getItem(0)).getSendType() == ChatState.SUCCESS.value);
        assertEquals(ChatState.SUCCESS.value, ((ChatItem) list.getAdapter().getItem(0)).getSendType());
        assertEquals("建议增加课外活动", last(serverChat("GetMailChatList.ashx", "0")).getString("Content"));
        assertFalse(serverChat("0").toString().contains("建议增加课外活动"));
    }
}
