/*
 * Stores a duration and an interpolator from its constructor, together with a started flag and a
 * Point position; no method here reads them.
 */
package com.evririo.lockscreen.ui.animation;

import android.graphics.Point;
import android.view.animation.Interpolator;

public class PointAnimator {

    private Interpolator mInterpolator;
    private long mDuration;
    private boolean mStarted = false;
    private Point position = new Point();

    public PointAnimator(long millisecond, Interpolator interpolator) {
        this.mDuration = millisecond;
        this.mInterpolator = interpolator;
    }




}
