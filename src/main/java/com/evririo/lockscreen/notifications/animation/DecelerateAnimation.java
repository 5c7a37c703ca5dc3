/*
 * Reverses the overshoot scaling: progress runs from 1 down to 0 on an accelerating curve, so the
 * notification shrinks away.
 */
package com.evririo.lockscreen.notifications.animation;

import android.view.animation.AccelerateInterpolator;

public class DecelerateAnimation extends OvershootAnimation {

    public DecelerateAnimation() {
        setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected float getProgress() {
        return 1 - super.getProgress();
    }

}
