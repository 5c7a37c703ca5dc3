/*
 * Tracks progress for animated children: a shared ProgressAnimator, a direction, a delay and the
 * last progress value. startAnimation and startInAnimation both raise the innerAnimating flag and
 * start the animator. While that flag is up, setProgress throws, and only resetAnimation clears it
 * and zeroes progress. isAnimated reports the animator's isRunning. Subclasses supply onProgress.
 */
package com.evririo.lockscreen.ui.child;

import android.content.Context;

public abstract class BaseAnimatedChild extends AbstractAnimatedChild {

    protected ProgressAnimator progressAnimator = new ProgressAnimator();
    protected ProgressDirection direction = ProgressDirection.LEFT;
    protected int delay = 0;
    protected boolean enabled = false;
    /**
     * Raised by either start method and cleared only in resetAnimation; it blocks manual progress
     * updates in between.
     */
    private boolean innerAnimating = false;
    protected float progress = 0f;

    public BaseAnimatedChild(Context context, int id) {
        super(context, id);
    }

    /**
     * Throws if an animation was started and not yet reset. The value is passed on to the
     * animator, which keeps it only while its timer is idle.
     */
    public synchronized void setProgress(float progress) {
        if (innerAnimating) {
            throw new RuntimeException("Can't set animation value becouse inner animaiont is not end!\n" +
                    "It could be happen when \"startInAnimaion()\" was called and after somebody try to set value!");
        }
        this.progress = progress;
        progressAnimator.setProgress(progress);
    }

    protected abstract void onProgress();

    public synchronized void setProgressDirection(ProgressDirection direction) {
        this.direction = direction;
    }

    public boolean isInProgress() {
        return progressAnimator.isRunning();
    }

    public synchronized boolean startAnimation() {
        innerAnimating = true;
        progressAnimator.startAnimation();
        // Always returns false, as does startInAnimation.
        return false;
    }

    public synchronized boolean startInAnimation() {
        innerAnimating = true;
        progressAnimator.startAnimation();
        return false;
    }

    @Override
    public synchronized boolean resetAnimation() {
        // Read before zeroing: isRunning is also true for a stored progress strictly between 0.001
        // and 1, so after setProgress(0f) it could turn false and the result would be lost.
        boolean result = progressAnimator.isRunning();
        innerAnimating = false;
        progressAnimator.setProgress(0f);
        progress = 0f;
        return result;
    }

    @Override
    public boolean isAnimated() {
        return isInProgress();
    }

    protected float getProgress() {
        return progress;
    }

    @Override
    public void setDelay(int millis) {
        delay = millis;
    }
}
