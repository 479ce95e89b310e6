package com.ihimee.chs;

import com.ihimee.chs.MusicItem;

// 音乐播放服务（MusicService）对外的播放器接口，实现类为 com.norvetra.util.audiopaly.MusicPlayer
interface ServicePlayerInterface {
    boolean getPlayerState();
    int getDuration();
    int getProgress();
    void seekTo(int msec);
    void last();
    void next();
    void play();
    void pause();
    void stop();
    List<MusicItem> getMusicList();
    int getPosition();
    void setPosition(int position);
    int getRule();
    void setRule(int rule);
    void resetMediaPlayer(in List<MusicItem> list);
}
