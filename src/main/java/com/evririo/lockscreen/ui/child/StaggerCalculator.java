/*
 * Spreads one normalized value over count items. Item i starts only after the value passes
 * i/count; its remaining span is then stretched to 0..1 and passed through an ElasticInterpolator.
 * LEFT negates every result. setCount must be called first, and each call overwrites and returns
 * the same array. Example with count 4 and value 0.5: item 1 gets interpolation of (0.5-0.25)/0.75
 * = 0.333, and item 2 stays 0 because 0.5 is not above 0.5.
 */
package com.evririo.lockscreen.ui.child;

import android.view.animation.Interpolator;

import com.evririo.lockscreen.ui.ElasticInterpolator;

public class StaggerCalculator {
    private Interpolator mInterpolator = new ElasticInterpolator();
    private float[] values;
    private int count;
    private float step;
    private AbstractAnimatedChild.ProgressDirection direction = AbstractAnimatedChild.ProgressDirection.LEFT;

    public StaggerCalculator() {
    }

    public void setCount(int count) {
        this.count = count;
        values = new float[count];
        step = 1f / (float)count;
    }

    public void setDirection(AbstractAnimatedChild.ProgressDirection direction) {
        this.direction = direction;
    }

    public float[] computeValues(float normalizedValue) {
        for (int i = 0; i < values.length; i++) {
            float progress = 0f;

            if (normalizedValue > i * step) {
                progress = mInterpolator.getInterpolation((normalizedValue - i * step) / (1f - i * step));
            }

            values[i] = progress;
        }
        if (direction == AbstractAnimatedChild.ProgressDirection.LEFT) {
            for (int i = 0; i < values.length; i++) {
                values[i] *= -1f;
            }
        }
        return values;
    }
}
