/*
 * Background service that owns one MusicPlayer, returns it to binding clients as the binder, and
 * keeps a single status-bar notification in step with the player's play, pause and stop callbacks.
 * A broadcast receiver is registered in onCreate and unregistered in onDestroy. Through it, other
 * components can pause playback, suspend it for a temporary sound and resume it afterwards, or
 * stop the player and empty its playlist; an outgoing call also pauses it. The player field is set
 * in onCreate and nulled in onDestroy.
 */
package com.norvetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.norvetra.activity.study.MusicPlayActivity;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NotificationUtils;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;

public class MusicService extends Service {

    /**
     * Set only when a temp-play request actually paused the player, so a later finish broadcast
     * resumes playback only if this service did the pausing. It is static, so every instance of
     * the service shares it.
     */
    private static boolean isTempPlay = false;
    private MusicPlayer mPlayer;
    /**
     * One fixed id, so each onPlay notification replaces the previous one, and a single dismiss on
     * pause or stop removes it.
     */
    private final static int MUSIC_NOTIFICATION_ID = 100;
    private NotificationUtils mNotificationUtils;

    @Override
    public IBinder onBind(Intent intent) {
        Helper.log("MusicService IBinder");

        // The player itself is the binder, so bound clients drive playback directly through it;
        // the field is null before onCreate and after onDestroy.
        return mPlayer;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Helper.log("MusicService onCreate");

        mNotificationUtils = new NotificationUtils(getBaseContext());

        mPlayer = new MusicPlayer();

        // Playing posts a notification titled with the current item that opens MusicPlayActivity;
        // either pause or stop removes it.
        mPlayer.addMusicPlayCallBack(new MusicPlayerCallBack() {


            @Override
            public void onPlay(MusicItem currentItem) {
                super.onPlay(currentItem);
                mNotificationUtils.notify(MusicService.this, R.mipmap.ic_launcher,
                        currentItem.getTitle(), getString(R.string.study_playing),
                        currentItem.getTitle(),
                        MUSIC_NOTIFICATION_ID, MusicPlayActivity.class);

                // Every onPlay callback also records an audio study event.
                UMengHelper.studyItem(MusicService.this, StudyItemType.AUDIO);


            }

            @Override
            public void onStop() {
                super.onStop();
                mNotificationUtils.dismiss(MUSIC_NOTIFICATION_ID);
            }

            @Override
            public void onPause(MusicItem currentItem) {
                super.onPause(currentItem);
                mNotificationUtils.dismiss(MUSIC_NOTIFICATION_ID);
            }

        });

        // Registered only after the player exists, so the receiver's callbacks find it set; it is
        // unregistered in onDestroy.
        registerNewCall();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // 当有去电等处理时暂停当前音频
            if (action.equals("norvetra.intent.action.MUSIC_STOP_PLAY")
                    || action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

                // Pauses only when getPlayerState() returns true and leaves the player untouched
                // otherwise.
                if ((mPlayer != null) && mPlayer.getPlayerState()) {
                    mPlayer.pause();
                }

            } else if (action.equals("norvetra.intent.action.MUSIC_TEMP_PLAY")) {

                // 请求临时播放 如回答问题
                if ((mPlayer != null) && mPlayer.getPlayerState()) {
                    mPlayer.pause();
                    // Example: the player state is true and TEMP_PLAY arrives, so it pauses and
                    // the flag becomes true; TEMP_PLAY_FINISH then clears the flag and calls play.
                    // If the state was false at TEMP_PLAY, the flag stays false and FINISH does
                    // nothing.
                    isTempPlay = true;
                }

            } else if (action.equals("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH")) {

                // 重新播放
                if ((mPlayer != null) && isTempPlay) {
                    isTempPlay = false;
                    mPlayer.play();
                }
            } else if (action.equals("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST")) {
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.getMusicList().clear();
                }
            }

        }
    };

    private void registerNewCall() {
        // One receiver covers the outgoing-call system action plus four app-defined actions, and
        // onReceive tells them apart by comparing action names.
        IntentFilter mFilter = new IntentFilter(
                Intent.ACTION_NEW_OUTGOING_CALL);
        mFilter.addAction("norvetra.intent.action.MUSIC_STOP_PLAY");
        mFilter.addAction("norvetra.intent.action.MUSIC_TEMP_PLAY");
        mFilter.addAction("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
        mFilter.addAction("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST");
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        Helper.log("MusicService onDestroy");
        if (mReceiver != null)
            unregisterReceiver(mReceiver);

        if (mPlayer != null) {
            // Stop comes before release; the field is then nulled so the null checks elsewhere in
            // this class see no player.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;

        }
        super.onDestroy();
    }
}
