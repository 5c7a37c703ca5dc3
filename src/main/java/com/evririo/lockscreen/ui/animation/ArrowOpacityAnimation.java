/*
 * Produces a fading wave of opacities across a row of arrows for a fixed run that starts with
 * setState(RunAnimation). setCount must be called first, to size the per-arrow arrays and spread
 * their phase offsets. The caller then polls update(), which moves a shared time offset along a
 * 2000 ms cycle, and getOpacity(i) samples a triangular interpolator at that arrow's offset plus
 * the time offset. After three cycles update() switches the state to Invisible, and in any state
 * other than RunAnimation every arrow reads 0.
 */
package com.evririo.lockscreen.ui.animation;

import android.view.animation.Interpolator;

public class ArrowOpacityAnimation {
    private final float phaseSpan = 0.25f;
    private final float cycleDuration = 2000;
    /**
     * Three cycles, so a run ends 6000 ms after its start time.
     */
    private final float totalDuration = 3 * cycleDuration;
    private float[] mValues, offsets;
    private float minOpacity = .1f;
    private float maxValue = 1f;
    private int count = 0;

    private float timeOffset = 0;
    private long mStartTime = 0;

    private State state = State.Invisible;
    public static enum State {
        RunAnimation,
        Visible,
        Invisible
    }

    private Direction direction = Direction.LEFT;
    public static enum Direction {
        RIGHT,
        LEFT
    };

    /**
     * Triangle shape: the output rises linearly from 0 at input 0 to 1 at 0.25, falls back to 0 at
     * 0.5 and stays 0 above 0.5, so each arrow is lit for about half of every cycle.
     */
    private Interpolator interpolator = new Interpolator() {
        float midpoint = .5f;
        float span = phaseSpan;
        @Override
        public float getInterpolation(float input) {
            float result = 0f;
            if(input > midpoint) {
                result = 0f;
            } else if(input > span) {
                result = (midpoint - input) / span;
            } else {
                result =  (input) / span ;
            }
            return result;
        }
    };

    public ArrowOpacityAnimation(Direction direction) {
        this.direction  = direction;
    }

    public void setCount(int count) {
        this.count = count;
        mValues = new float[this.count];
        offsets = new float[this.count];
        // The offsets fan out over one phase span: with count 4 the step is 0.0625, giving LEFT
        // offsets 0, 0.0625, 0.125 and 0.1875, and RIGHT the same values in reverse order.
        float phaseStep = phaseSpan / count;
        for(int i=0; i<this.count; i++) {
            if(direction.equals(Direction.LEFT)) {
                offsets[i] = i * phaseStep;
            } else {
                offsets[i] = (count-1 - i)  * phaseStep;
            }
        }
    }

    /** return the animation opacity value for a given arrow index 0..count
     */
    public synchronized float getOpacity(int arrow) {
        float retValue = 0;
        switch (state) {
            case RunAnimation:
                // Needs setCount to have run, since offsets is only allocated there. With count 4,
                // LEFT and a time offset of 0.1, arrow 0 samples 0.1 and gets 0.4, while arrow 3
                // samples 0.2875 and gets 0.85.
                retValue = interpolator.getInterpolation(offsets[arrow] + timeOffset);
                mValues[arrow] = retValue % maxValue;
                // Floors the result at minOpacity, so a running arrow never reads below 0.1.
                mValues[arrow] = (mValues[arrow]  > minOpacity)? mValues[arrow]  : minOpacity; 
                retValue = mValues[arrow];
                break;
            case Visible:
            case Invisible:
                retValue = 0f;
                break;
        }
        return retValue;
    }

    /** Sets the time-offset for the animation from the time elapsed since its start,
     * and ends the animation once the total duration has passed.
     */
    public synchronized void update() {
        if(state == State.RunAnimation) {
            long totalTime =  System.currentTimeMillis() - mStartTime;
            // Fraction of the current 2000 ms cycle: 4500 ms elapsed gives 500 / 2000 = 0.25.
            timeOffset = (totalTime % cycleDuration) / cycleDuration;
            if(totalTime >= totalDuration) {
                state = State.Invisible;
            }
        }
    }

    public boolean isRunning() {
        return state == State.RunAnimation;
    }

    public synchronized void setState(State state) {
        if(state != this.state) {
            // Entering RunAnimation records a new start time. Visible and Invisible are accepted
            // only while running, so a request to move between the two resting states is ignored.
            switch (state) {
                case RunAnimation:
                    mStartTime = System.currentTimeMillis();
                    this.state = state;
                    break;
                case Visible:
                    if(this.state == State.RunAnimation) {
                        this.state = state;
                    }
                    break;
                case Invisible:
                    if(this.state == State.RunAnimation) {
                        this.state = state;
                    }
                    break;
            }
        }
    }

}
