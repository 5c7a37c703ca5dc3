package com.evririo.lockscreen.ui.orbit;

import android.view.animation.Interpolator;

/**
 * Calculates local animation progress value on [0..1] range for animation requiring some progression
 */
public class StaggerCalculator {

    private Interpolator mInterpolator;
    private boolean reversed = true;
    /**
     * Default stretch factor. A larger value spreads child start times further apart and shortens
     * each child's own run.
     */
    private float mScale = 1.4f;

    public StaggerCalculator(Interpolator interpolator, boolean reversed) {
        this.mInterpolator = interpolator;
        this.reversed = reversed;
    }

    public StaggerCalculator(Interpolator interpolator, boolean reversed, float scale) {
        this.mInterpolator = interpolator;
        this.reversed = reversed;
        this.mScale = scale;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.mInterpolator = interpolator;
    }


    /**
     * Calculates local animation progress value for giving child
     *
     * @param childIndex original child index
     * @param count total number of the children
     * @param globalProgress global progress value in a range of [0..1]
     * @return local progress value in a rage of [0..1]
     */
    public float getProgress(int childIndex, int count, float globalProgress) {
        float local;
        // Spreads children evenly over [0..1] by index; a single child gets 0.
        final float stepStart = count <= 1 ? 0 : ((float) childIndex) / (count - 1);
        local = reversed ? stepStart : 1 - stepStart;
        // Example: scale 1.4, count 3, index 1 gives local 0.5 and progress = 1.4g - 0.2. That
        // child moves from g≈0.143 to g≈0.857.
        float progress = mScale * globalProgress - local * (mScale - 1);
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1f) {
            progress = 1f;
        }
        // The interpolator runs after clamping, so an overshooting interpolator can return values
        // outside [0..1].
        if (mInterpolator != null) {
            progress = mInterpolator.getInterpolation(progress);
        }
        return progress;
    }
}
