/*
 * Plays a list of study audio items through a bound MusicService and mirrors its state in this
 * screen's controls. onCreate builds the views and binds the service. Once it connects, mPlayer is
 * set and initData fills the list adapter, shows the current item, starts the once-a-second
 * progress ticker and registers playerCallBack. The callback reacts to playback events, including
 * sending a study count for each item that starts playing, while buttons, list clicks and the seek
 * bar drive mPlayer directly. Every control handler uses mPlayer, which stays null until the
 * service connects; onDestroy stops the ticker, removes the callback and unbinds.
 */
package com.norvetra.activity.study;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.norvetra.activity.study.model.MusicAdapter;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.service.MusicService;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.norvetra.util.audiopaly.TimeUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;
import com.ihimee.chs.ServicePlayerInterface;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayActivity extends BaseActivity {

	/**
	 * Built in initData by casting each of the service's MusicItems to StudyItem, so indexes match
	 * the player's positions.
	 */
	private ArrayList<StudyItem>		musicList;
	private MusicAdapter				mAdapter;
	private MusicPlayer					mPlayer;

	private ImageButton					playButton;
	private ImageButton					ruleBtn;
	private TextView					current;
	private TextView					total;
	private SeekBar						seekBar;
	private ListView					mListView;

	/**
	 * Seek bar percentage (0-100) last seen while playing; it becomes a millisecond target when a
	 * drag ends.
	 */
	private int							seekIndex	= 1;

	private MusicPlayerCallBack			playerCallBack	= new MusicPlayerCallBack() {

		@Override
		public void onPlay(MusicItem mediaItem) {
			// A new item resets the time labels and seek bar, shows the pause icon and reports the
			// study count for the item's id.
			current.setText("00:00");
			total.setText(mediaItem.getDuration());
			seekBar.setProgress(0);

			mAdapter.notifyDataSetChanged();
			playButton.setImageResource(R.drawable.pausebtn_xml);

			studyCount(mediaItem.getId());
		}

		@Override
		public void onLoading() {

		}

		@Override
		public void onCompletion() {
			// On completion the display falls back to the first list item's duration, zero
			// progress and the play icon.
			StudyItem item = musicList.get(0);

			total.setText(item.getDuration());
			current.setText("00:00");
			seekBar.setProgress(0);
			playButton.setImageResource(R.drawable.playbtn_xml);

			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPlayFailed() {
			playButton.setImageResource(R.drawable.playbtn_xml);
			// The network check distinguishes a bad play address from lost connectivity.
			boolean onLine = Helper.isNetworkOnline(MusicPlayActivity.this);
			if (onLine) {
				Helper.toast(MusicPlayActivity.this, "Play Address Error");
			} else {
				Helper.toast(MusicPlayActivity.this, getString(R.string.network_disconnected));
			}
		}

	};

	private Handler						handler		= new Handler();
	private Runnable					timeRunnable	= new Runnable() {

		@Override
		public void run() {
			// Reposts itself every second until the activity is finishing; the UI updates only
			// while playing, and durations of -1 or 0 are skipped to avoid dividing by zero.
			if (!isFinishing()) {
				if (mPlayer.getPlayerState()) {
					int duration = mPlayer.getDuration();
					int progress = mPlayer.getProgress();

					if (duration != -1 && duration != 0) {
						// Example: 30000 ms into a 120000 ms track gives 25 percent, with times
						// for 30 and 120 seconds.
						int position = progress * 100 / duration;
						seekBar.setProgress(position);
						current.setText(TimeUtil.intToStr(progress / 1000));
						total.setText(TimeUtil.intToStr(duration / 1000));
					}
				}
				handler.postDelayed(timeRunnable, 1000);
			}
		}

	};

	private ServiceConnection			connection	= new ServiceConnection() {

														@Override
														public void onServiceDisconnected(ComponentName name) {

														}

														@Override
														public void onServiceConnected(ComponentName name, IBinder service) {
															// initData must wait for this point because it reads
															// the list from the player.
															mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
															initData();
														}
													};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_play_layout);
		initTopbar();
		initListView();
		initMediaController();
		Intent service = new Intent(this, MusicService.class);
		// BIND_AUTO_CREATE creates the service if needed; setup continues in the connection
		// callback.
		bindService(service, connection, Service.BIND_AUTO_CREATE);
	}

	private void initTopbar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.music_topbar);
		mTopBar.setTitle(getString(R.string.listen_play));

		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				MusicPlayActivity.this.finish();
			}
		});
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.play_list_view);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The player switches track by list index, and the adapter, which also holds
				// mPlayer, is refreshed to reflect it.
				mPlayer.setPosition(position);

				mAdapter.notifyDataSetChanged();

			}
		});
	}

	private void initMediaController() {
		current = (TextView) findViewById(R.id.currTimeTextView);
		total = (TextView) findViewById(R.id.totalTimeTextView);
		ruleBtn = (ImageButton) findViewById(R.id.changeRule);
		ruleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRule();
			}
		});
		seekBar = (SeekBar) findViewById(R.id.playSeekBar);
		seekBar.setPadding(0, 0, 0, 0);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// Progress at drag start, restored if the drag ends while playback is stopped.
			int	tempProgress	= 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mPlayer.getPlayerState()) {
					// Example: seekIndex 50 on a 240000 ms track seeks to 120000 ms; seekIndex 0
					// seeks to the start.
					mPlayer.seekTo(seekIndex == 0 ? 0 : mPlayer.getDuration() * seekIndex / 100);
				} else {
					seekBar.setProgress(tempProgress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tempProgress = seekBar.getProgress();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is ignored, so while playing the ticker's own setProgress calls also
				// update seekIndex.
				if (mPlayer.getPlayerState()) {
					seekIndex = progress;
				}
			}
		});

		ImageButton preButton = (ImageButton) findViewById(R.id.pre);
		preButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlayer.last();
			}
		});

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlayer.next();
				mAdapter.notifyDataSetChanged();
			}
		});

		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on the player state and swaps the icon to show the opposite action.
				if (mPlayer.getPlayerState()) {
					mPlayer.pause();
					playButton.setImageResource(R.drawable.playbtn_xml);
				} else {
					mPlayer.play();
					playButton.setImageResource(R.drawable.pausebtn_xml);
				}
			}
		});
	}

	@Override
	protected void main() {

	}

	private void initData() {
		List<MusicItem> mediaList = mPlayer.getMusicList();
		// An empty service list shows a toast and leaves the screen.
		if (mediaList.size() == 0) {
			Helper.toast(MusicPlayActivity.this, getString(R.string.no_play));
			onBackPressed();
		} else {
			// Requested start index; it is applied only when nothing is playing, so a running
			// track keeps going.
			int tempPosition = getIntent().getIntExtra("Position", 0);
			musicList = new ArrayList<StudyItem>();
			for (int i = 0; i < mediaList.size(); i++) {
				musicList.add((StudyItem) mediaList.get(i));
			}

			mAdapter = new MusicAdapter(musicList, mPlayer);
			mListView.setAdapter(mAdapter);

			// Shows the current item's stored duration before the first progress tick arrives.
			StudyItem playItem = musicList.get(mPlayer.getPosition());

			current.setText("00:00");
			total.setText(playItem.getDuration());
			if (mPlayer.getPlayerState()) {
				playButton.setImageResource(R.drawable.pausebtn_xml);
			} else {
				playButton.setImageResource(R.drawable.playbtn_xml);
			}
			setRuleState();
			startTime();

			// Registered after mAdapter exists, because onPlay and onCompletion refresh it.
			mPlayer.addMusicPlayCallBack(playerCallBack);

			if (!mPlayer.getPlayerState()) {
				mPlayer.setPosition(tempPosition);
			}

		}

	}

	private void studyCount(String id) {
		// Sends the key from getKey() and the item id as a GET whose response goes to a plain
		// RequestInterface.
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("StudyId", id);
		IhimeeClient.get(this, "https://mapi.example/api/AddStudySituation.ashx", params, new RequestInterface());
	}

	private void setRuleState() {
		// Shows the icon for the player's current rule; an unknown value leaves the icon
		// unchanged.
		switch (mPlayer.getRule()) {
		case MusicPlayer.RULE_ORDER:
			ruleBtn.setImageResource(R.drawable.play_list_mode_sequence);
			break;
		case MusicPlayer.RULE_LOOP:
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_all);
			break;
		case MusicPlayer.RULE_RANDOM:
			ruleBtn.setImageResource(R.drawable.play_list_mode_shuffle);
			break;
		case MusicPlayer.RULE_REPEAT:
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_one);
			break;
		default:
			break;
		}
	}

	private void changeRule() {
		// Cycles order, then loop, then random, then repeat one, then back to order, setting the
		// matching icon and toast each time.
		switch (mPlayer.getRule()) {
		case MusicPlayer.RULE_ORDER:
			mPlayer.setRule(MusicPlayer.RULE_LOOP);
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_all);
			Helper.toast(MusicPlayActivity.this, R.string.play_loop);
			break;
		case MusicPlayer.RULE_LOOP:
			mPlayer.setRule(MusicPlayer.RULE_RANDOM);
			ruleBtn.setImageResource(R.drawable.play_list_mode_shuffle);
			Helper.toast(MusicPlayActivity.this, R.string.play_random);
			break;
		case MusicPlayer.RULE_RANDOM:
			mPlayer.setRule(MusicPlayer.RULE_REPEAT);
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_one);
			Helper.toast(MusicPlayActivity.this, R.string.play_repeat);
			break;
		case MusicPlayer.RULE_REPEAT:
			mPlayer.setRule(MusicPlayer.RULE_ORDER);
			ruleBtn.setImageResource(R.drawable.play_list_mode_sequence);
			Helper.toast(MusicPlayActivity.this, R.string.play_order);
			break;
		default:
			break;
		}
	}

	private void startTime() {
		// Posts the first tick immediately; timeRunnable reposts every later tick itself.
		handler.post(timeRunnable);
	}

	@Override
	protected void onDestroy() {
		// The ticker and callback are removed before unbinding so neither reaches the views
		// afterwards; mPlayer is null if the service never connected.
		handler.removeCallbacks(timeRunnable);
		if (mPlayer != null) {
			mPlayer.removeMusicPlayCallBack(playerCallBack);
		}
		unbindService(connection);
		super.onDestroy();
	}

}
