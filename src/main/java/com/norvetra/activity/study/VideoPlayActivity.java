/*
 * Plays a single video from the "VideoPath" intent extra with a custom media controller and shows
 * the "videoTitle" extra in a top bar. A missing path ends the activity with a toast. Otherwise
 * the views are set up, a loading dialog stays until the player is prepared, and playback starts
 * in onStart. The top bar and orientation button follow the controller's show and hide callbacks.
 * Completion, an error or Back each finish the activity, and a pair of broadcasts brackets its
 * lifetime. The playback position is saved across re-creation and restored on resume.
 */
package com.norvetra.activity.study;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class VideoPlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener{
	private VideoView videoView;
	private String videoPath; 
	private RelativeLayout mTopBarLayout;
	private ImageView orientationVideo;
	private boolean orientation;
	private String videoTitle;
	private TextView videoTitleText;
	/**
	 * -1 means there is no position to restore; a value of 0 or more is a saved playback position.
	 */
	private int mPositionWhenPaused = -1;
	private final String PAUSE_POSITION= "pause_position"; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with the MUSIC_TEMP_PLAY_FINISH broadcast sent in onDestroy.
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		videoPath = getIntent().getStringExtra("VideoPath");
		videoTitle = getIntent().getStringExtra("videoTitle");
		 
		
		// Without a path, the layout is never set and the activity finishes right away.
		if(TextUtils.isEmpty(videoPath)){
			Helper.toast(VideoPlayActivity.this, getString(R.string.video_address_null));
			finish(); 
		}else { 
			if(TextUtils.isEmpty(videoTitle)){
				videoTitle= ""; 
			}
			setContentView(R.layout.video_play);
			mTopBarLayout=(RelativeLayout)findViewById(R.id.video_play_topbar);
			videoTitleText =(TextView)findViewById(R.id.video_title);
			videoTitleText.setText(videoTitle);
			videoTitleText.setSelected(true);
			
			findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}				
			});
			orientationVideo=(ImageView)findViewById(R.id.orientation_video);
			orientationVideo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {  
					// orientation starts false, so the first tap requests landscape and sets it
					// true; the next tap requests portrait and sets it false again.
					if(orientation){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					orientation = !orientation;
				}				
			});
		
			videoView=(VideoView)findViewById(R.id.video_play_view);
			videoView.setOnErrorListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
			CustomMediaController controller =new CustomMediaController(this);
			// On show, the title is set and selected again, and the top bar and orientation button
			// reappear. On hide, both become INVISIBLE, so they keep their layout space.
			controller.setHideCallBack(new CustomMediaController.HideCallBack() {
				@Override
				public void show() { 
					videoTitleText.setText(videoTitle);
					videoTitleText.setSelected(true);
					mTopBarLayout.setVisibility(View.VISIBLE);
					orientationVideo.setVisibility(View.VISIBLE); 
				}
				
				@Override
				public void hide() {
					mTopBarLayout.setVisibility(View.INVISIBLE);
					orientationVideo.setVisibility(View.INVISIBLE); 
				}
			}); 
			videoView.setMediaController(controller); 
			videoView.setVideoPath(videoPath);
			videoView.seekTo(10);
			videoView.requestFocus();
			showCustomDialog();
		} 
	}
	
	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 super.onRestoreInstanceState(savedInstanceState);
		 // The restored value is applied in onResume, which runs after onRestoreInstanceState.
		 mPositionWhenPaused = savedInstanceState.getInt(PAUSE_POSITION, -1); 
	 }
	
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 // For example, a position of 45000 is saved here, restored into mPositionWhenPaused in
		 // the new instance, and sought to in onResume.
		 mPositionWhenPaused = videoView.getCurrentPosition();
		 outState.putInt(PAUSE_POSITION, mPositionWhenPaused); 
	 }
	
	@Override
	protected void main() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		videoView.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Helper.log("onResume mPositionWhenPaused:"+mPositionWhenPaused);
		if(mPositionWhenPaused>=0){
			videoView.seekTo(mPositionWhenPaused); 
			// Reset so that a later resume without new saved state does not seek back again.
			mPositionWhenPaused = -1; 
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) { 
		 
		// Once the video is ready, the top bar starts hidden and the loading dialog shown in
		// onCreate is removed.
		mTopBarLayout.setVisibility(View.INVISIBLE);
		removeCustomDialog();
	}
 
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish(); 
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Helper.toast(VideoPlayActivity.this, getString(R.string.video_address_error));
		finish(); 
		// Returning true marks the error as handled, so the player does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onBackPressed() {
		if(isCustomDialogShowing()){
			removeCustomDialog();
		}
		finish(); 
	}
	
	@Override
	protected void onDestroy() {
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
		super.onDestroy();
	}

 
}
