package com.evririo.lockscreen.ui.animation;

import android.view.animation.BounceInterpolator;

/** A {@link BounceInterpolator} that runs with scaled time and starts with a sine wobble
 *
 */
public class WobbleBounceInterpolator extends BounceInterpolator {

    @Override
    public float getInterpolation(float t) {
        float result = 0;
        float phaseScaling = 1.3f;
        // Time is stretched by 1.3. Below 0.3 (input under about 0.23) a sine wobble runs, then an
        // inverted bounce takes the rest.
        t = t * phaseScaling;
        if (t < .3f) {
            result = (float) Math.sin(5.2f * t);
        } else {
            result = 1f - super.getInterpolation(t - .3f);
        };
        return result;
    }
}
