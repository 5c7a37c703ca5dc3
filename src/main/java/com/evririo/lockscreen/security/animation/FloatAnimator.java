/*
 * Animates a float linearly from a start to an end value over a fixed duration by reposting one
 * runnable on a Handler about every millisecond. Each tick computes the value from wall-clock time
 * elapsed since start. Listeners added through addListener are told when the run starts, after
 * each new value, and once the duration has passed; getValue returns the latest value. start
 * creates its Handler on the calling thread, so that thread needs a Looper, and calls made while a
 * run is active are ignored.
 */
package com.evririo.lockscreen.security.animation;

import android.os.Handler;

import com.google.common.collect.Lists;

import java.util.List;

public class FloatAnimator {
    private final float startValue;
    private final float endValue;
    private final long mDuration;
    /**
     * Holds startValue until the first tick, then the last value computed by a tick.
     */
    private float currentValue;
    /**
     * Non-null only while a run is active. The runnable sets it to null once the duration has
     * passed, which stops the reposting and lets start begin a new run.
     */
    private Handler mHandler;
    private long mStartTime;

    /**
     * Created lazily by addListener, so the notify methods skip the loop while it is still null.
     */
    private List<AnimationListener> listeners;

    public FloatAnimator(final float startValue, final float endValue, final long duration) {
        this.startValue = startValue;
        this.endValue = endValue;
        mDuration = duration;

        currentValue = this.startValue;
    }

    public void addListener(AnimationListener al) {
        if (listeners == null) {
            listeners = Lists.newArrayList();
        }
        listeners.add(al);
    }

    public float getValue() {
        return currentValue;
    }

    public void start() {
        if (mHandler == null) {
            notifyStart();
            mStartTime = System.currentTimeMillis();
            mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override public void run() {
                    Handler h = mHandler;
                    if (h != null) {
                        final long ts = System.currentTimeMillis();
                        final long elapsedTime = ts - mStartTime;
                        if (elapsedTime > mDuration) {
                            mHandler = null;
                            notifyEnd();
                        } else {
                            // Fraction of the duration elapsed: 250 ms into a 1000 ms run gives
                            // 0.25, so going from 0 to 200 yields 50. A zero duration uses 1
                            // instead of dividing.
                            final float currentDuration = (mDuration > 0 ? (float) elapsedTime / mDuration : 1);
                            final float delta = ((endValue - startValue) * currentDuration);
                            currentValue = (startValue + delta);
                            notifyUpdate();

                            h.postDelayed(this, 1l);
                        }
                    }
                }
            });
        }
    }

    protected void notifyStart() {
        if (listeners != null) {
            for (AnimationListener al : listeners) {
                al.onAnimationStart(this);
            }
        }
    }

    protected void notifyUpdate() {
        if (listeners != null) {
            for (AnimationListener al : listeners) {
                al.onAnimationUpdate(this);
            }
        }
    }

    protected void notifyEnd() {
        if (listeners != null) {
            for (AnimationListener al : listeners) {
                al.onAnimationEnd(this);
            }
        }
    }

    /**
     * Callbacks run on the Handler's thread, in the order the listeners were added; the adapter
     * below lets a listener override only the callbacks it needs.
     */
    public static interface AnimationListener {
        void onAnimationStart(FloatAnimator a);
        void onAnimationUpdate(FloatAnimator a);
        void onAnimationEnd(FloatAnimator a);
    }

    public static class AnimationListenerAdapter implements AnimationListener {

        @Override
        public void onAnimationStart(FloatAnimator a) {
        }

        @Override
        public void onAnimationUpdate(FloatAnimator a) {
        }

        @Override
        public void onAnimationEnd(FloatAnimator a) {
        }
    }

}
