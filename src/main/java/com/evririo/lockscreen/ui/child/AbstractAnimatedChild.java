package com.evririo.lockscreen.ui.child;

import android.content.Context;

/**
 * Child whose drawing follows an animated progress value. Subclasses supply the value, direction,
 * delay and start/stop behaviour.
 */
public abstract class AbstractAnimatedChild extends BaseChild {

    public static enum ProgressDirection {
        LEFT,
        RIGHT
    }

    public AbstractAnimatedChild(Context context, int id) {
        super(context, id);
    }

    /**
     * Sets the animated progress value.
     * @param progress
     */
    public abstract void setProgress(float progress);

    /**
     * Sets the animation direction.
     *
     * @param direction
     */
    public abstract void setProgressDirection(ProgressDirection direction);

    /**
     * Sets the animation delay.
     * @param delay
     */
    public abstract void setDelay(int delay);

    /**
     * Starts the progress animation.
     * @return
     */
    public abstract boolean startAnimation();

    /**
     * Starts the inner animation; does nothing by default.
     */
    public boolean startInAnimation() {
        // Returns false because no inner animation is started.
        return false;
    }

    /**
     * Stops progress animation. Returns true if the child
     * was animated at this moment.
     * @return
     */
    public abstract boolean resetAnimation();

}
