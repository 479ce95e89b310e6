/*
 * A relative-layout row for one recorded audio clip, showing its duration, a voice icon, a delete
 * button and a download spinner. setValue stores the row's index, which is handed to the
 * registered listener when the delete button is tapped. As a ChatPlayManager play listener, the
 * row shows a looping three-frame animation while playing and restores the last frame when
 * stopped. It shows the spinner between startDownload and stopDownload.
 */
package com.norvetra.homework;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class AudioContainterItemView extends RelativeLayout implements ChatPlayManager.IPlayListener {
    private ProgressBar progressBar;
    private ImageView voiceView;
    private ImageView deleteBtn;
    private TextView timeView;
    private int position;

    private AnimationDrawable voiceAnimation;

    public AudioContainterItemView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public AudioContainterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    /**
     * Inflates into this view itself, so the findViewById lookups below find children of this row.
     */
    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.w_audio_container_item, this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar5);
        progressBar.setVisibility(View.INVISIBLE);
        voiceView = (ImageView) findViewById(R.id.icon);
        deleteBtn = (ImageView)findViewById(R.id.del_btn);
        timeView = (TextView) findViewById(R.id.time);
        
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads listener and position at click time, so values set after inflation still
                // apply. With no listener, the click does nothing.
                if( listener != null ){
                    listener.onClickDel(position);
                }
            }
        });
        
        initAnimation();
    }

    private void initAnimation() {
        // Built in code from three frames of 300 ms each and set to loop rather than play once, so
        // one cycle lasts 900 ms.
        voiceAnimation = new AnimationDrawable();
        voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f1), 300);
        voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f2), 300);
        voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f3), 300);
        voiceAnimation.setOneShot(false);
        voiceAnimation.setVisible(true, true);
    }
    
    public void setOnClickDelListener(AudioViewOnClickListener listener){
    	this.listener = listener ;
    }
    private AudioViewOnClickListener listener;
	public interface AudioViewOnClickListener{
		void onClickDel(int position);
	}
	
	public void setDeleteBtnEnabled(boolean enabled ){
	    deleteBtn.setEnabled(enabled);
	    // Invisible rather than gone, so the button keeps its space and the layout does not shift.
	    deleteBtn.setVisibility( enabled?VISIBLE:INVISIBLE);
	}
	
	public void setValue(int position , String time ){
	    this.position = position ;
	    timeView.setText(time);
	}

    @Override
    public void playAnimation() {
        Helper.log("playAudio playAnimation:"+position);
        voiceView.setImageDrawable(voiceAnimation);
        voiceAnimation.start();
    }

    @Override
    public void stopAnimation() {
        Helper.log("playAudio stopAnimation:"+position);
        voiceAnimation.stop();
        // The third frame serves as the resting icon once the animation stops.
        voiceView.setImageResource(R.drawable.chatfrom_voice_playing_f3);
    }

    @Override
    public void startDownload() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopDownload() {
        progressBar.setVisibility(View.INVISIBLE);
    }
}
