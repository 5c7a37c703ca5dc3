/*
 * Interpolates an int between a start value and an end value over an interval, computed on demand
 * from a time the caller supplies. setup sets the range, start begins or redirects the run, and
 * getValue reports the value and ends the run once the interval has elapsed. Only the forward
 * direction reports the end to an EndListener.
 */
package com.evririo.lockscreen.ui.animation;

public class IntAnimator {

    public interface EndListener {
        /**
            Called by animator when animation is finished. Called from inside IntAnimator.getValue() method.
         */
        void onAnimationEnd();
    }

    private long mInterval;
    private long mStartTime;

    private boolean running = false;
    private boolean reversed = false;

    private EndListener listener;
    private int startValue;
    private int endValue;

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setup(long interval, int start, int end) {
        mInterval = interval;
        startValue = start;
        endValue = end;
    }

    public synchronized void start(long timeNow, boolean reverse ) {
        if (running) {
            int currentValue = getValue(timeNow);
            // Rebases the start time so the run continues from the current value. With setup(1000,
            // 0, 100) and a current value of 40, reversing gives a multiplyer of 0.6, so the start
            // moves 600 ms back and the backward curve also reads 40.
            double multiplyer = reverse ? (double)(endValue - currentValue) / (endValue - startValue) : ( (double)startValue - currentValue) / (startValue - endValue);
            timeNow -=  multiplyer * mInterval;
        }
        reversed = reverse;
        mStartTime = timeNow;
        running = true;

    }

    public synchronized int getValue(long timeNow) {
        // A start time of exactly 0, or a zero interval, counts as not set up and yields 255.
        if (mStartTime == 0 || mInterval == 0) {
            return 255;
        }
        if ( ! reversed) {
            return computeForward(timeNow);
        } else {
            return computeBackward(timeNow);
        }
    }

    private int computeForward(long timeNow) {
        int value;
        // Once stopped, the value stays at the final value for the current direction.
        if (!running){
            return endValue;
        }

        double percent = ((double)timeNow - mStartTime) / mInterval;
        if (percent <= 0) {
            value = startValue;
        } else if (percent >= 1) {
            running = false;
            if (listener != null) {
                listener.onAnimationEnd();
            }
            value = endValue;
        } else {
            value = (int) (percent * (endValue - startValue) + startValue);
        }
        return value;
    }

    private int computeBackward(long timeNow) {
        int value;
        if (!running){
            return startValue;
        }

        double percent = ((double)timeNow - mStartTime) / mInterval;
        if (percent <= 0) {
            value = endValue;
        } else if (percent >= 1) {
            running = false;
            value = startValue;
        } else {
            value = (int) ( endValue - percent * (endValue - startValue)) ;
        }
        return value;
    }

}
