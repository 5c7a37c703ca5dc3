/*
 * Interpolator giving three sine pulses between 0.2 and 1.0 over input 0 to 1.
 */
package com.evririo.lockscreen.ui.animation;

import android.view.animation.Interpolator;

public class PulseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float offset = -0.0833f;
        // At input 0 the shifted phase is about minus a quarter turn, so the output starts near
        // 0.2.
        double value = Math.PI * 2 * (input + offset) * 3;
        return ((float) Math.sin(value) * .4f) + .6f;
    }
}
