/*
 * Drives a repeating tick on the main thread. startTimer cancels any earlier run, stores count and
 * period, and posts tick after the delay. Each tick advances the position modulo count, reports
 * it, and posts itself again after period until cancelTimer stops it. startTimer does not reset
 * the position, so callers use setCurrentPosition to set the starting point first.
 */
package com.norvetra.util.view;

import android.os.Handler;
import android.os.Looper;

import com.norvetra.util.Helper;

/**
 * 循环计时器: 延迟delay后每隔period把位置加1(到count后回到0), 在主线程回调timeResult
 */
public class CustomTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CustomTimerHandler timerHandler;
    private String tag = "";
    private int currentPosition;
    private int count;
    private long period;
    private boolean running;

    public CustomTimer(CustomTimerHandler timerHandler) {
        this.timerHandler = timerHandler;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void startTimer(int count, long delay, long period) {
        cancelTimer();
        // A count of zero or less leaves the timer stopped, which also keeps the modulo in tick
        // from dividing by zero.
        if (count <= 0)
            return;
        this.count = count;
        this.period = period;
        running = true;
        Helper.log("CustomTimer", tag + " start, count:" + count);
        handler.postDelayed(tick, delay);
    }

    public void cancelTimer() {
        if (running)
            Helper.log("CustomTimer", tag + " cancel");
        running = false;
        handler.removeCallbacks(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // If timeResult calls cancelTimer, this tick still posts itself again, and this check
            // stops that next run.
            if (!running)
                return;
            // With count 3 and starting position 0, successive ticks report 1, 2, 0, 1.
            currentPosition = (currentPosition + 1) % count;
            timerHandler.timeResult(currentPosition);
            handler.postDelayed(this, period);
        }
    };

    public interface CustomTimerHandler {
        void timeResult(int position);
    }
}
