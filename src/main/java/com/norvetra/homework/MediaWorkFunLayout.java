/*
 * Bottom toolbar for the homework editor. It passes image and video taps to a host listener and
 * drives audio recording through the AudioRecord singleton. Recording state lives in the recording
 * flag: only the recorder callback's start() sets it, and resetRecordView() clears it. While the
 * flag is set, image and video taps are ignored and a tap on the record button stops recording.
 * The host should call setFunLayoutListener and configLayout first; configLayout stores the
 * per-clip limit in seconds, which startRecord passes to the recorder in milliseconds. A finished
 * clip is reported with its length rounded to whole seconds.
 */
package com.norvetra.homework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.ihimee.chs.R;

/**
 * 作业编辑底部的功能栏：添加图片、录音、添加视频。录音时长以秒计。
 * 录音由宿主决定何时开始（先检查权限再调用 startRecord），再次点击录音按钮结束录音
 */
public class MediaWorkFunLayout extends LinearLayout {
	private TextView imageBtn;
	private TextView recordBtn;
	private TextView videoBtn;
	private TextView recordTimeView;
	private IWFunctionLayoutListener mListener;
	/**
	 * Maximum seconds per clip, taken from configLayout; 0 until configured.
	 */
	private int audioDuration;
	/**
	 * Mirrors whether the recorder has reported start() and not yet success, error,
	 * permissionError or onFinish.
	 */
	private boolean recording = false;

	public interface IWFunctionLayoutListener {
		void onClickImage();

		/**
		 * 返回 true 时立即开始录音；返回 false 时由宿主稍后调用 startRecord
		 */
		boolean onClickRecord();

		void onRecordSuccess(String filePath, int time);

		void onClickVideo();
	}

	public MediaWorkFunLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public MediaWorkFunLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	private void initLayout(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.w_media_work_fun, this);
		imageBtn = (TextView) findViewById(R.id.fun_image_btn);
		recordBtn = (TextView) findViewById(R.id.fun_record_btn);
		videoBtn = (TextView) findViewById(R.id.fun_video_btn);
		recordTimeView = (TextView) findViewById(R.id.fun_record_time);
		// The elapsed-time label is shown only between the recorder's start() and the reset.
		recordTimeView.setVisibility(GONE);

		imageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a clip is being recorded, and ignored when no listener is set.
				if (mListener != null && !recording) {
					mListener.onClickImage();
				}
			}
		});
		videoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && !recording) {
					mListener.onClickVideo();
				}
			}
		});
		recordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping only asks the recorder to stop; the button text and timer are reset
				// later by the callback, not here.
				if (recording) {
					AudioRecord.getInstance().stop();
				} else if (mListener != null && mListener.onClickRecord()) {
					startRecord();
				}
			}
		});
	}

	public void setFunLayoutListener(IWFunctionLayoutListener listener) {
		this.mListener = listener;
	}

	/**
	 * audioDuration 为每段录音的最长秒数；关闭的类型不显示按钮
	 */
	public void configLayout(int audioDuration, boolean audioOn, boolean imageOn, boolean videoOn) {
		this.audioDuration = audioDuration;
		recordBtn.setVisibility(audioOn ? VISIBLE : GONE);
		imageBtn.setVisibility(imageOn ? VISIBLE : GONE);
		videoBtn.setVisibility(videoOn ? VISIBLE : GONE);
	}

	public void startRecord() {
		if (!recording) {
			// A second call while recording is ignored. A positive limit is converted to
			// milliseconds, so 60 becomes 60000; 0 or a negative value sends -1.
			AudioRecord.getInstance().start(recordCallBack, audioDuration > 0 ? audioDuration * 1000 : -1);
		}
	}

	private void resetRecordView() {
		recording = false;
		recordBtn.setText(R.string.w_record_start);
		recordTimeView.setVisibility(GONE);
	}

	private AudioRecord.AudioRecordCallBack recordCallBack = new AudioRecord.AudioRecordCallBack() {

		@Override
		public void success(String filePath, int time) {
			resetRecordView();
			if (mListener != null) {
				// 录音时长（毫秒）按秒交给宿主，不足一秒算一秒
				mListener.onRecordSuccess(filePath, Math.max(1, (time + 500) / 1000));
			}
		}

		@Override
		public void start() {
			// The flag and the stop label switch on only once the recorder confirms it has
			// started, not on the tap itself.
			recording = true;
			recordBtn.setText(R.string.w_record_stop);
			recordTimeView.setVisibility(VISIBLE);
			recordTimeView.setText("0\"");
		}

		@Override
		public void progress(int time) {
			// Shows whole elapsed seconds, truncated, so 1999 ms shows 1".
			recordTimeView.setText(time / 1000 + "\"");
		}

		@Override
		public void error(String errorStr) {
			resetRecordView();
			Helper.toast(getContext(), errorStr);
		}

		@Override
		public void micSize(int size) {
			// 只显示录音时长，不显示音量
		}

		@Override
		public void permissionError() {
			resetRecordView();
			Helper.toast(getContext(), getContext().getString(R.string.permission_record));
		}

		@Override
		public void onFinish() {
			resetRecordView();
		}
	};

	/**
	 * 离开界面时丢弃正在进行的录音
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (recording) {
			AudioRecord.getInstance().cancel();
			// The view is reset here directly, so the button and label are back to idle if the
			// layout is attached again.
			resetRecordView();
		}
	}
}
