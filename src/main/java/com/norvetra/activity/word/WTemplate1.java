/*
 * A word card with a text prompt, an audio button and four picture options, where the user taps
 * one picture. A tap records the chosen index, compares it with the card's first answer value and
 * shows a correct or wrong mark over the chosen picture. The mark is placed by copying that
 * picture's layout params onto stateView. initValue must run before taps count, because the option
 * images and the listener used by onClick are set up there.
 */
package com.norvetra.activity.word;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

public class WTemplate1 extends WBaseTemplate implements View.OnClickListener {
	private ImageView answerView1;
	private ImageView answerView2;
	private ImageView answerView3;
	private ImageView answerView4;

	private TextView wordView;
	private WAudioPlayView playView;

	private ImageView stateView;

	/**
	 * Only finds the views; click listeners and content are attached later in initValue, and the
	 * result mark starts hidden.
	 */
	WTemplate1(View cardView) {
		layout = cardView;

		wordView = (TextView) layout.findViewById(R.id.word_content);
		answerView1 = (ImageView) layout.findViewById(R.id.word_image_view1);
		answerView2 = (ImageView) layout.findViewById(R.id.word_image_view2);
		answerView3 = (ImageView) layout.findViewById(R.id.word_image_view3);
		answerView4 = (ImageView) layout.findViewById(R.id.word_image_view4);

		playView = (WAudioPlayView) layout.findViewById(R.id.word_audio_view);
		stateView = (ImageView) layout.findViewById(R.id.word_state_view);
		stateView.setVisibility(View.GONE);
	}

	@Override
	public void initValue(WordCard wordCard, WordCardListener mListener) {
		super.initValue(wordCard, mListener);
		layout.setVisibility(View.VISIBLE);

		wordView.setOnClickListener(this);
		answerView1.setOnClickListener(this);
		answerView2.setOnClickListener(this);
		answerView3.setOnClickListener(this);
		answerView4.setOnClickListener(this);

		playView.setAudioUrl(wordCard.getAudioUrl());
		wordView.setText(wordCard.getContent());

		// 设置图片
		CustomImageLoader.getInstance().downLoad(wordCard.getOptionList().get(0), answerView1);
		CustomImageLoader.getInstance().downLoad(wordCard.getOptionList().get(1), answerView2);
		CustomImageLoader.getInstance().downLoad(wordCard.getOptionList().get(2), answerView3);
		CustomImageLoader.getInstance().downLoad(wordCard.getOptionList().get(3), answerView4);
	}

	@Override
	public void showAnswerView(int resId) {
		// Picks the layout params of the chosen picture so the mark overlays it: index 0 keeps
		// answerView1, and 1, 2 and 3 map to views 2, 3 and 4.
		ViewGroup.LayoutParams params = answerView1.getLayoutParams();

		if (getAnswerList().get(0) == 1) {
			params = answerView2.getLayoutParams();
		} else if (getAnswerList().get(0) == 2) {
			params = answerView3.getLayoutParams();
		} else if (getAnswerList().get(0) == 3) {
			params = answerView4.getLayoutParams();
		}
		stateView.setLayoutParams(params);
		stateView.setImageResource(resId);
		stateView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideAnswerView() {
		clearAnswer();

		stateView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// Taps are ignored until a listener is present.
		if (null == mWordCardListener) {
			return;
		}

		switch (view.getId()) {
		case R.id.word_content:
			// Tapping the word only plays its audio and returns before any answer is checked.
			playView.onClick(playView);
			return;
		case R.id.word_image_view1:
			addAnswerSingle(0);
			break;
		case R.id.word_image_view2:
			addAnswerSingle(1);
			break;
		case R.id.word_image_view3:
			addAnswerSingle(2);
			break;
		case R.id.word_image_view4:
			addAnswerSingle(3);
			break;
		default:
			break;
		}

		// Only the first entries are compared, matching the single-choice recording above; a match
		// shows resID[0] and reports correct, otherwise resID[1] and reports an error.
		if (mWordCard.getAnswerValue().get(0) == getAnswerList().get(0)) {
			showAnswerView(resID[0]);
			answerCorrect();
		} else {
			showAnswerView(resID[1]);
			answerError();
		}
	}

}
