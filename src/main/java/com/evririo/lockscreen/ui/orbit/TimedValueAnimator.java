/*
 * Produces a value moving from a start to an end over a fixed duration on the uptime clock,
 * optionally shaped by an interpolator. start and stop toggle a running flag and notify the
 * listener once per transition; callers poll getCurrentValue, which stops the animator itself once
 * the duration has elapsed.
 */
package com.evririo.lockscreen.ui.orbit;

import android.os.SystemClock;
import android.view.animation.Interpolator;

public class TimedValueAnimator {

    private float startValue;
    private float endValue;
    private long startTime;
    private Interpolator mInterpolator;
    private boolean mStarted = false;
    private Listener listener;
    private long mDuration;

    public interface Listener {
        void onStart(TimedValueAnimator animator);
        void onStop(TimedValueAnimator animator);
    }

    /**
     * @param duration total time value progress to change from the start to end in milliseconds
     */
    public TimedValueAnimator(long duration) {
        this.mDuration = duration;
    }

    public void setRange(float start, float end) {
        startValue = start;
        endValue = end;
    }

    public void setRangeAndDuration(float start, float end, long duration) {
        mDuration = duration;
        setRange(start, end);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            // Repeated start calls while running keep the original start time.
            startTime = SystemClock.uptimeMillis();
            notifyStart();
        }
    }

    public void stop() {
        if (mStarted) {
            mStarted = false;
            notifyStop();
        }
    }

    public float getCurrentValue() {
        long currentTime = SystemClock.uptimeMillis();
        long stepTime = currentTime - startTime;
        float value;
        if ((stepTime) >= mDuration) {
            stop();
            // If the onStop listener restarted the animator, the value is recomputed from the new
            // start time; otherwise the end value is returned. A duration of 0 always lands here,
            // so the division below never sees zero.
            return mStarted ? getCurrentValue() : endValue;
        } else {
            // Example: duration 300, range 0 to 100, 150 ms elapsed and no interpolator gives 50.
            float stepProgress = (float) stepTime / mDuration;
            value = mInterpolator != null ? mInterpolator.getInterpolation(stepProgress) : stepProgress;
            value = startValue + (endValue - startValue) * value;
            return value;
        }
    }

    private void notifyStop() {
        if (listener != null)
            listener.onStop(this);
    }

    private void notifyStart() {
        if (listener != null)
            listener.onStart(this);
    }

    /**
     * Sets an {@link Listener} to {@link TimedValueAnimator}
     *
     * @param listener
     *            - listener object
     */
    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return mStarted;
    }
}
