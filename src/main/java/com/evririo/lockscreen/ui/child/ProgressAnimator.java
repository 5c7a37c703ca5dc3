/*
 * Wraps a 750 TimedValueAnimator with linear interpolation over the range 0.001 to 1. A manual
 * progress is stored only while the animator is idle, and refreshProgress pulls the animator's
 * value while it runs. The stop event is forwarded only after a start was seen, and progress then
 * returns to 0.
 */
package com.evririo.lockscreen.ui.child;

import android.view.animation.LinearInterpolator;

import com.evririo.lockscreen.ui.orbit.TimedValueAnimator;

public class ProgressAnimator implements TimedValueAnimator.Listener {
    private TimedValueAnimator animator;
    private float mProgress;
    private TimedValueAnimator.Listener listener;
    private boolean started;

    public ProgressAnimator() {
        animator = new TimedValueAnimator(750);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRange(0.001f, 1f);
        animator.setListener(this);
        started = false;
    }

    public void setListener(TimedValueAnimator.Listener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        if (!animator.isRunning()) {
            mProgress = progress;
        }
    }

    public void startAnimation() {
        animator.start();
    }

    public boolean isRunning() {
        // Also true for a progress left part-way while idle. For example, 0.5 gives true, while 0
        // or 1 gives false.
        return animator.isRunning() || mProgress > 0.001f && mProgress < 1f;
    }

    public float refreshProgress() {
        if (animator.isRunning()) {
            mProgress = animator.getCurrentValue();
        }
        return mProgress;
    }

    @Override
    public void onStart(TimedValueAnimator animator) {
        started = true;
        if (listener != null) {
            listener.onStart(animator);
        }
    }

    @Override
    public void onStop(TimedValueAnimator animator) {
        // Forwards the stop only when onStart was seen before it, then resets progress to 0.
        if (listener != null && started) {
            listener.onStop(animator);
        }
        started = false;
        mProgress = 0f;
    }

}
