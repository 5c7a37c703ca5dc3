/*
 * Maps an animation progress value to a signed offset: the progress goes through an
 * ElasticInterpolator, and the result is negated when the direction is LEFT, which is the default.
 */
package com.evririo.lockscreen.ui.child;

import android.view.animation.Interpolator;

import com.evririo.lockscreen.ui.ElasticInterpolator;

public class OffsetAnimator {

    private Interpolator mInterpolator = new ElasticInterpolator();
    private float mOffset;
    private AbstractAnimatedChild.ProgressDirection direction = AbstractAnimatedChild.ProgressDirection.LEFT;

    /**
     * defines change direction of the animator
     *
     */
    public void setDirection(final AbstractAnimatedChild.ProgressDirection direction) {
        this.direction = direction;
    }

    public float computeOffset(final float progress) {
        // Example: if the interpolator returns 0.4, LEFT yields -0.4 and any other direction
        // yields 0.4; the result is also kept in mOffset.
        mOffset = mInterpolator.getInterpolation(progress);
        if (direction == AbstractAnimatedChild.ProgressDirection.LEFT) {
            mOffset *= -1;
        }

        return mOffset;
    }
}
