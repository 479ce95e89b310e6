/*
 * Exercises the playback and sharing screens under Robolectric. Video tests hand VideoPlayActivity
 * a path and fire the ShadowVideoView listeners by hand. Music tests create MusicService and
 * register its binder so MusicPlayActivity binds to that same MusicPlayer. They load three songs
 * with simulated three-minute durations, then drive play, pause, next, the play rule and the pause
 * while a video screen is open, checking the player and the notification manager. The server's
 * study counter is read through its own increment call, and sharing goes through ShareUtil's
 * dialog and is read back from ShareSDK.getLastShared().
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;
import com.norvetra.activity.study.MusicPlayActivity;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.service.MusicService;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.audiopaly.MusicPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** Media pieces: the video and music players, sharing, paying. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayTest {

    @Before
    public void setUp() {
        Tests.grantStorage();
    }

    @Test
    public void playsAVideoFromAPathAndRefusesAnEmptyOne() throws Exception {
        // Any non-empty file serves as the path, since the shadowed video view never decodes it.
        String path = MediaTest.picture(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "lesson.mp4", 8, 8);
        Intent intent = new Intent().putExtra("VideoPath", path).putExtra("videoTitle", "第一课 问好");
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        assertTrue(Tests.screen(activity).contains("第一课 问好"));
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_play_view));
        assertEquals(path, video.getVideoPath());
        // Setup alone starts playback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Preparing hides the top bar.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_play_topbar).getVisibility());
        // Completion finishes the screen.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());

        VideoPlayActivity refused = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("VideoPath", "")).create().get();
        assertTrue(refused.isFinishing());
        assertEquals(refused.getString(R.string.video_address_null), ShadowToast.getTextOfLatestToast());
    }

    /** The music service running with three songs in its player, as the study list hands them over. */
    private static MusicPlayer playlist() {
        Application app = RuntimeEnvironment.getApplication();
        // The binder is created directly and registered for MusicService's component, so
        // bindService from any screen receives this same object.
        IBinder binder = Robolectric.buildService(MusicService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), binder);
        List<MusicItem> list = new ArrayList<MusicItem>();
        // Each entry is an id, a title and a shown duration.
        String[][] songs = {{"a1", "字母歌", "02:10"}, {"a2", "数字歌", "03:00"}, {"a3", "颜色歌", "01:45"}};
        for (String[] song : songs) {
            StudyItem item = new StudyItem();
            item.setId(song[0]);
            item.setTitle(song[1]);
            item.setDuration(song[2]);
            item.setUrlPath("http://media.example/audio/" + song[0] + ".mp3");
            // Each URL is registered with ShadowMediaPlayer as 180000 ms long with no preparation
            // delay, so prepare succeeds and completion fires after three minutes of looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getUrlPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
            list.add(item);
        }
        MusicPlayer player = (MusicPlayer) binder;
        // The binder is the player itself, loaded with the list as the study list hands it over.
        player.resetMediaPlayer(list);
        return player;
    }

    private static MusicPlayActivity musicScreen(int position) {
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class,
                new Intent().putExtra("Position", position)).setup().get();
        // Idling lets the bind and the first playback callbacks run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<Notification> notices() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Counts one more study of id on the server and gives the count. */
    private static int studyCount(String id) throws Exception {
        // One-slot array so the callback, which runs later, can pass its answer back to this
        // method.
        final JSONObject[] answer = new JSONObject[1];
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", ((MyApplication) RuntimeEnvironment.getApplication()).getKey());
        params.put("StudyId", id);
        IhimeeClient.get(RuntimeEnvironment.getApplication(), "http://mapi.example/api/AddStudySituation.ashx", params,
                new RequestInterface() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        answer[0] = jsonObject;
                    }
                });
        Tests.waitFor(() -> answer[0] != null);
        // Result.Count is the count after this call's own increment.
        return answer[0].getJSONObject("Result").getInt("Count");
    }

    @Test
    public void playsAPlaylistWithTheServiceNotification() throws Exception {
        Tests.login("zhangsan", "123456");
        MusicPlayer player = playlist();
        MusicPlayActivity activity = musicScreen(1);
        // The playlist shows every title with its duration.
        assertTrue(Tests.screen(activity).contains("字母歌\n02:10\n数字歌\n03:00\n颜色歌"));
        assertTrue(player.getPlayerState());
        assertEquals(1, player.getPosition());
        assertEquals(1, notices().size());
        // One notification, whose ticker names the playing song.
        assertEquals("数字歌", notices().get(0).tickerText.toString());
        int polls = 0;
        int count;
        do { // 播放时计一次学习（请求在后台发出）
            count = studyCount("a2");
            polls++;
        } while (count < polls + 1 && polls < 20);
        assertEquals(polls + 1, count);

        activity.findViewById(R.id.play).performClick(); // 暂停
        assertFalse(player.getPlayerState());
        // Pausing clears the notification.
        assertEquals(0, notices().size());
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next moves to the last song and plays it.
        assertEquals(2, player.getPosition());
        assertTrue(player.getPlayerState());
        assertEquals("颜色歌", notices().get(0).tickerText.toString());

        activity.findViewById(R.id.changeRule).performClick();
        // The rule button switches to list loop and toasts the mode name.
        assertEquals(activity.getString(R.string.play_loop), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.next).performClick(); // 列表循环：最后一首之后回到第一首
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getPosition());

        // 转屏：旧界面销毁后不再刷新进度
        ActivityController<MusicPlayActivity> rotated = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        rotated.pause().stop().destroy();
        Handler handler = ReflectionHelpers.getField(rotated.get(), "handler");
        // Reads the private handler and progress runnable to prove destroy removed the pending
        // progress refresh.
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(rotated.get(), "timeRunnable")));
    }

    @Test
    public void musicPausesForAVideoAndStopsAfterTheLastTrack() throws Exception {
        MusicPlayer player = playlist();
        // Starts on the last song, position 2.
        MusicPlayActivity activity = musicScreen(2);
        assertTrue(player.getPlayerState());
        ActivityController<VideoPlayActivity> video = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("VideoPath", "http://media.example/v/1.mp4")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a video screen pauses the music, and destroying it resumes the music.
        assertFalse(player.getPlayerState());
        video.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getPlayerState());

        // Four minutes of looper time outlast the 180000 ms last track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4)); // 顺序播放：最后一首播完即停
        assertFalse(player.getPlayerState());
        // Playback ended with the position back at 0 and the notification gone.
        assertEquals(0, player.getPosition());
        assertEquals(0, notices().size());
        // The playlist stays on screen with its durations.
        assertTrue(Tests.screen(activity).contains("02:10"));
    }

    @Test
    public void sharesAnInviteToWeiboWithTheLinkInTheText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the recorded share so getLastShared can only return this one.
        ShareSDK.clearShared();
        // The array holds an image path, a title, a text and a link; the text and link are joined
        // below and the image path is passed through.
        new ShareUtil(activity).share("邀请好友", new String[]{"/sdcard/norvetra/logo.png", "一起来学习",
                "快来加入我们的班级", "http://www.norvetra.example/invite"}); // 我的 → 邀请好友
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.share_grid_view);
        assertEquals(5, grid.getAdapter().getCount()); // 没有“发送给老师”
        // Index 2 is the Weibo cell, built from the adapter both to check its label and to pass to
        // the click.
        View weibo = grid.getAdapter().getView(2, null, grid);
        assertEquals("新浪微博", ((TextView) weibo.findViewById(R.id.platform_title)).getText().toString());

        grid.performItemClick(weibo, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a platform dismisses the dialog once the posted work runs.
        assertFalse(dialog.isShowing());
        Platform.ShareParams shared = ShareSDK.getLastShared();
        assertEquals(SinaWeibo.NAME, shared.getPlatform());
        // Text and link are joined with no separator.
        assertEquals("快来加入我们的班级http://www.norvetra.example/invite", shared.getText());
        assertEquals("/sdcard/norvetra/logo.png", shared.getImagePath());
    }
}
