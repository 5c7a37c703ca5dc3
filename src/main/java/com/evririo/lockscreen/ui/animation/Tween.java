/*
 * Interpolates an int range over a fixed duration on the uptime clock, and the caller polls
 * getValue to read the current value. startAt or start marks the tween running and notifies the
 * TweenListener. getValue wraps or finishes the run once the duration has passed, and stop
 * notifies the end. HandlerAnimationListener can forward the start and end callbacks to a looper
 * thread.
 */
package com.evririo.lockscreen.ui.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

public class Tween {
    private static final String TAG = Tween.class.getSimpleName();

    private Interpolator mInterpolator;
    private long mDuration;
    private boolean mStarted = false;
    private int toValue;
    private int fromValue;
    private long startTime;
    private TweenListener listener;
    private boolean repeating;
    
    public Tween(long millisecond, Interpolator interpolator) {
        this.mDuration = millisecond;
        this.mInterpolator = interpolator;
    }

    public Tween setRange(int from, int to ) {
        this.fromValue = from;
        this.toValue = to;
        return this;
    }

    /**
     * Ignored while already started, so the first start time is kept.
     */
    public void startAt(long time ) {
        if (!mStarted) {
            startTime = time;
            dispatchStart();
        }
    }

    public void start() {
        startAt(SystemClock.uptimeMillis());
    }

    public void stop() {
        mStarted = false;
        dispatchEnd();
    }

    public int getValue() {
        long timeNow = SystemClock.uptimeMillis();

        if (timeNow < startTime) {
            return fromValue;
        }


        long timePassed = timeNow - startTime;

        if (timePassed >= mDuration) {
            if (repeating) {
                // Carries the overshoot into the next cycle. With a duration of 1000 and 2300 ms
                // elapsed, the start moves so that 1300 ms have passed, and the modulo then reads
                // 300.
                startTime = timeNow - (timePassed - mDuration);
                timePassed = (timeNow - startTime) % mDuration;
                dispatchRepeat();
            }else {
                timePassed = mDuration;
                stop();
            }
        }

        float delta = (float) timePassed / mDuration;
        // Without an interpolator, progress is linear. Results are not clamped, so an interpolator
        // that leaves 0..1 pushes the value beyond the range.
        delta = mInterpolator != null ? mInterpolator.getInterpolation(delta) : delta;

        return fromValue + (int)((toValue - fromValue) * delta);

    }

    private void dispatchEnd() {
        if (null != listener) {
            listener.onEnd(this);
        }
    }

    private void dispatchStart() {
        mStarted = true;
        if (null != listener) {
            listener.onStart(this);
        }
    }

    private void dispatchRepeat() {
        if (null != listener) {
            listener.onRepeat(this);
        }
    }

    public void setListener(TweenListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return mStarted;
    }
    
    public void setRepeat(boolean repeat) {
        this.repeating = repeat;
    }

    public static interface TweenListener {
        void onStart(Tween tween);

        void onRepeat(Tween tween);

        void onEnd(Tween tween);
    }

}
