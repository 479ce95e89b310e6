/*
 * Counts down one page's time on the main thread by posting a runnable that reports progress about
 * once a second and reports the finish once. start resets the clock and increments generation;
 * stop clears running and removes pending posts. After calling the listener, the runnable compares
 * generation, so a listener that restarts or stops the timer inside a callback does not leave a
 * second chain of ticks.
 */
package com.norvetra.activity.study;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 绘本每一页的倒计时（毫秒）：每秒回调一次 onChronometerTick，到时回调 onChronometerFinish。
 * 主线程使用。
 */
public class Chronometer {

	private static final int TICK = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnChronometerListener listener;
	private int countTime; //本页倒计时总长
	private int pictureTime; //本页在音频中的开始时间
	private long startTime;
	private boolean running;
	private int generation; //每次 start 加一，用于判断回调中是否已重新开始

	public void setOnChronometerListener(OnChronometerListener listener) {
		this.listener = listener;
	}

	/**
	 * @param countTime   倒计时总长（毫秒）
	 * @param pictureTime 本页在音频中的开始时间（毫秒）
	 */
	public void start(int countTime, int pictureTime) {
		handler.removeCallbacks(tickRunnable);
		// A negative length becomes 0, so the first tick finishes at once.
		this.countTime = Math.max(countTime, 0);
		this.pictureTime = pictureTime;
		startTime = SystemClock.uptimeMillis();
		running = true;
		generation++;
		// The first tick runs on a later loop pass and reports elapsed time near 0.
		handler.post(tickRunnable);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tickRunnable);
	}

	/**
	 * 当前页在音频中的开始时间（毫秒）
	 */
	public int getPictureTime() {
		return pictureTime;
	}

	/**
	 * 剩余时间（毫秒），未计时为 0
	 */
	public int getSurplusTime() {
		// Returns 0 once finished, because the finishing tick clears running.
		return running ? Math.max(countTime - getCurrentTime(), 0) : 0;
	}

	private int getCurrentTime() {
		return (int) (SystemClock.uptimeMillis() - startTime);
	}

	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			int current = getCurrentTime();
			int startGeneration = generation;
			if (current >= countTime) {
				running = false;
				if (listener != null) {
					// The last tick reports the full length instead of the slightly larger elapsed
					// time.
					listener.onChronometerTick(countTime, countTime);
					listener.onChronometerFinish(current, countTime);
				}
				return;
			}
			if (listener != null) {
				listener.onChronometerTick(current, countTime);
			}
			// 回调中可能已重新开始或停止
			if (running && startGeneration == generation) {
				// Shortens the last wait so the finish lands near countTime. With 2500 ms, ticks
				// come at 0, 1000 and 2000, then a 500 ms delay leads to the finishing run.
				handler.postDelayed(this, Math.min(TICK, countTime - current));
			}
		}
	};

	public interface OnChronometerListener {
		/**
		 * @param currentSecond 已计时（毫秒）
		 * @param countSecond   总长（毫秒）
		 */
		void onChronometerTick(int currentSecond, int countSecond);

		void onChronometerFinish(int currentSecond, int countSecond);
	}
}
