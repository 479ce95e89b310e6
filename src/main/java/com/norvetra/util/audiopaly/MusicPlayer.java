/*
 * Plays a list of MusicItem entries with one MediaPlayer and exposes it through the
 * ServicePlayerInterface Stub. setPosition is the single load path: it resets the player, marks
 * the track as wanted, notifies onLoading and prepares asynchronously. onPrepared starts playback
 * only if playing is still true, and completion advances by the play rule. Registered callbacks
 * get every state change, and each notification loops over a copy of the list so a callback may
 * add or remove listeners.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.ihimee.chs.MusicItem;
import com.ihimee.chs.ServicePlayerInterface;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * MusicService 的播放器：一个播放列表，按播放规则顺序、循环、随机或单曲循环播放。
 * 同一进程内使用（Stub.asInterface 返回的就是本对象），所有方法在主线程调用。
 * 已下载的音频（学习目录下以 Id 命名的文件）优先播放本地文件。
 */
public class MusicPlayer extends ServicePlayerInterface.Stub implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final int RULE_ORDER = 1; //顺序播放
	public static final int RULE_LOOP = 2; //列表循环
	public static final int RULE_RANDOM = 3; //随机播放
	public static final int RULE_REPEAT = 4; //单曲循环

	private MediaPlayer mediaPlayer;
	private final List<MusicItem> musicList = new ArrayList<MusicItem>();
	private final List<MusicPlayerCallBack> callBacks = new ArrayList<MusicPlayerCallBack>();
	private final Random random = new Random();
	private int position = 0;
	private int rule = RULE_ORDER;
	private boolean prepared; //当前曲目已加载完成
	/**
	 * While a track loads, prepared is false and playing is true; pause clears playing, so
	 * onPrepared will not start it.
	 */
	private boolean playing; //正在播放，或加载完成后即播放

	public MusicPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	public void addMusicPlayCallBack(MusicPlayerCallBack callBack) {
		if (!callBacks.contains(callBack)) {
			callBacks.add(callBack);
		}
	}

	public void removeMusicPlayCallBack(MusicPlayerCallBack callBack) {
		callBacks.remove(callBack);
	}

	/**
	 * 正在播放（包括加载完成后将开始播放）时为 true
	 */
	@Override
	public boolean getPlayerState() {
		return playing;
	}

	/**
	 * 当前曲目时长（毫秒），未加载完成时为 0
	 */
	@Override
	public int getDuration() {
		// The guard keeps getDuration from being called on a player that has not finished
		// preparing.
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	/**
	 * 当前播放位置（毫秒）
	 */
	@Override
	public int getProgress() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (prepared) {
			mediaPlayer.seekTo(msec);
		}
	}

	@Override
	public void last() {
		if (musicList.isEmpty()) {
			return;
		}
		if (rule == RULE_RANDOM) {
			// Any index in range can come up, including the current one.
			setPosition(random.nextInt(musicList.size()));
		} else {
			// Moving back wraps around: from index 0 of a 5-item list it goes to 4.
			setPosition(position > 0 ? position - 1 : musicList.size() - 1);
		}
	}

	@Override
	public void next() {
		if (musicList.isEmpty()) {
			return;
		}
		if (rule == RULE_RANDOM) {
			setPosition(random.nextInt(musicList.size()));
		} else {
			// Moving forward wraps around, so index 4 of 5 goes to 0; next always reloads through
			// setPosition, even under RULE_ORDER.
			setPosition(position < musicList.size() - 1 ? position + 1 : 0);
		}
	}

	/**
	 * 继续播放当前曲目；尚未加载时加载并播放当前位置的曲目
	 */
	@Override
	public void play() {
		// After release, mediaPlayer is null, so play, stop and setPosition do nothing.
		if (mediaPlayer == null || playing) {
			return;
		}
		if (prepared) {
			mediaPlayer.start();
			playing = true;
			notifyPlay();
		} else if (!musicList.isEmpty()) {
			// Not prepared means nothing is loaded, a load failed, or a load was paused midway; in
			// each case the current position is loaded again from scratch.
			setPosition(position);
		}
	}

	@Override
	public void pause() {
		if (!playing) {
			return;
		}
		playing = false;
		// During loading there is nothing to pause, and clearing playing is enough to keep
		// onPrepared from starting.
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		MusicItem item = getCurrentItem();
		for (MusicPlayerCallBack callBack : new ArrayList<MusicPlayerCallBack>(callBacks)) {
			callBack.onPause(item);
		}
	}

	@Override
	public void stop() {
		if (mediaPlayer == null) {
			return;
		}
		// reset returns the player to idle and drops the data source, so the next play reloads
		// through setPosition.
		mediaPlayer.reset();
		prepared = false;
		playing = false;
		for (MusicPlayerCallBack callBack : new ArrayList<MusicPlayerCallBack>(callBacks)) {
			callBack.onStop();
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		playing = false;
		// Listeners are dropped so none is notified after release.
		callBacks.clear();
	}

	/**
	 * 播放列表本身（不是副本）
	 */
	@Override
	public List<MusicItem> getMusicList() {
		// Changes a caller makes to this list shift which entry setPosition and getCurrentItem
		// refer to.
		return musicList;
	}

	@Override
	public int getPosition() {
		return position;
	}

	/**
	 * 加载并播放列表中第 position 首
	 */
	@Override
	public void setPosition(int position) {
		// Out-of-range positions are ignored, which also covers an empty list.
		if (mediaPlayer == null || position < 0 || position >= musicList.size()) {
			return;
		}
		this.position = position;
		MusicItem item = musicList.get(position);
		mediaPlayer.reset();
		prepared = false;
		// playing is set before prepareAsync so that onPrepared knows to start.
		playing = true;
		for (MusicPlayerCallBack callBack : new ArrayList<MusicPlayerCallBack>(callBacks)) {
			callBack.onLoading();
		}
		try {
			mediaPlayer.setDataSource(getPlayPath(item));
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Helper.log("MusicPlayer setDataSource failed: " + e);
			playFailed();
		}
	}

	@Override
	public int getRule() {
		return rule;
	}

	@Override
	public void setRule(int rule) {
		// The value is not checked. A value outside the four constants takes the non-random paths
		// in last and next, and on completion goes to next.
		this.rule = rule;
	}

	/**
	 * 停止当前播放，换成新的播放列表（从第一首开始，需调用 setPosition 或 play 播放）
	 */
	@Override
	public void resetMediaPlayer(List<MusicItem> list) {
		stop();
		musicList.clear();
		// The entries are copied into the player's own list, so later changes to the argument list
		// do not affect it.
		musicList.addAll(list);
		// Resetting to 0 after stop means the next play loads the first entry.
		position = 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (playing) {
			mp.start();
			notifyPlay();
		}
	}

	/**
	 * 一首播放完，按播放规则继续；顺序播放到最后一首时停止（onStop 收起通知）并回到第一首
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (rule == RULE_REPEAT) {
			// Repeat reloads the same index through setPosition rather than seeking, so onLoading
			// is sent again.
			setPosition(position);
		} else if (rule == RULE_ORDER && position >= musicList.size() - 1) {
			stop();
			position = 0;
			for (MusicPlayerCallBack callBack : new ArrayList<MusicPlayerCallBack>(callBacks)) {
				callBack.onCompletion();
			}
		} else {
			next();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Helper.log("MusicPlayer error what:" + what + ", extra:" + extra);
		playFailed();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion, which would move on to another track.
		return true;
	}

	private void playFailed() {
		mediaPlayer.reset();
		prepared = false;
		playing = false;
		for (MusicPlayerCallBack callBack : new ArrayList<MusicPlayerCallBack>(callBacks)) {
			callBack.onPlayFailed();
		}
	}

	private void notifyPlay() {
		MusicItem item = getCurrentItem();
		for (MusicPlayerCallBack callBack : new ArrayList<MusicPlayerCallBack>(callBacks)) {
			callBack.onPlay(item);
		}
	}

	private MusicItem getCurrentItem() {
		// Returns null when position is past the end of the list, for example after the shared
		// list was shortened.
		return position < musicList.size() ? musicList.get(position) : null;
	}

	/**
	 * 已下载的本地文件优先，否则用网络地址
	 */
	private String getPlayPath(MusicItem item) {
		if (!TextUtils.isEmpty(item.getId())) {
			String localPath = FileManager.getInstance().getStudyFilePath(item.getId());
			// The study file named by the item Id is used only if it exists on disk at load time;
			// otherwise the item's URL is streamed.
			if (new File(localPath).exists()) {
				return localPath;
			}
		}
		return item.getUrlPath();
	}
}
