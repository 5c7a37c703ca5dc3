/*
 * Measures elapsed uptime since start against a duration and turns it into linearly interpolated
 * progress. Callers poll getInterpolatedProgress; once elapsed time reaches the duration it calls
 * finish, which fires the listener once and sets the start time to -1, so later polls return -1
 * until start is called again.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class AnimationTimer {

    /* A time interpolator. */
    private Interpolator mInterpolator = new LinearInterpolator();
    private long duration = 1000;
    private long mStartTime;

    private FinishListener listener;
    private boolean running = false;

    public interface FinishListener {
        void onFinish();
    }

    public AnimationTimer setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    public void stop() {
        // Cancels progress without calling the listener and leaves running true, so a later finish
        // still fires it.
        mStartTime = -1;
    }

    public void finish() {
        if (running) {
            running = false;
            if (listener != null) {
                listener.onFinish();
            }
        }
        if (mStartTime < 0) {
            return;
        }
        mStartTime = -1;
    }

    public synchronized void start() {
        running = true;
        mStartTime = SystemClock.uptimeMillis();
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized float getInterpolatedProgress() {
        float res = 0;
        if (mStartTime < 0) {
            return -1;
        }

        float progress = SystemClock.uptimeMillis() - mStartTime;

        // With the default 1000 ms, 250 ms elapsed gives 0.25; 1200 ms gives 1.2, which finishes
        // the timer and is clamped to 1.
        progress /= duration;
        if (progress >= 1 || progress < 0) {
            finish();
            progress = 1;
        }

        res = mInterpolator.getInterpolation(progress);
        return res;
    }
}
