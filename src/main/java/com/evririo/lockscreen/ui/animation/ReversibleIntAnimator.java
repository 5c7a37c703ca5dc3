package com.evririo.lockscreen.ui.animation;

/**
 * Animates an int value between a start and an end value.
 * {@link #start(long, boolean)} may be called at any time; if the animation is running, it continues from its
 * current value in the requested direction.
 */
public class ReversibleIntAnimator {

    private long mInterval;
    private long mStartTime;

    private boolean running;
    private boolean reversed;

    private AnimationFinishListener listener;
    
    private int startValue;
	private int endValue;

    /**
     * @return if animation is running now
     */
    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Does not reset running or the start time; start must be called to run.
     */
    public synchronized void setup(long interval, int start, int end) {
        mInterval = interval;
        startValue = start;
        endValue = end;
    }
    

    /**
     * When already running, the start time is shifted so the new direction continues from the
     * current value. For 0→100 over 1000 ms, reversing at 30 gives a multiplier of 0.7, so the
     * start moves back 700 ms and the backward formula yields 30.
     */
    public synchronized void start(long startTime, boolean reversed ) {
        if (running) {
            int currentValue = getValue(startTime);
            double multiplyer = reversed ? (double)(endValue - currentValue) / (endValue - startValue) : ( (double)startValue - currentValue) / (startValue - endValue);
            // Compound assignment truncates the double result back to long.
            startTime -=  multiplyer * mInterval;
        }
        this.reversed = reversed;
        mStartTime = startTime;
        running = true;

    }

    /**
     * Returns the value of the animation at the given time, or 255 if the animation has no timing yet
     * @param time
     * @return value
     */
    public synchronized int getValue(long time) {
        // A zero start time or interval means no timing, so 255 is returned.
        if (mStartTime == 0 || mInterval == 0) {
            return 255;
        }
        if ( ! reversed) {
            return computeForward(time);
        }
        return computeBackward(time);
    }
    
    private int computeForward(long time) {
        int retValue;
        // Once finished, the value stays at the end value.
        if (!running){
            return endValue;
        }

        double percent = ((double)time - mStartTime) / mInterval;
        if (percent <= 0) {
            retValue = startValue;
        } else if (percent >= 1) {
            running = false;
            if (null != listener) {
            	listener.onFinished();
            	// Cleared after firing, so the listener runs at most once and must be set again
            	// for the next run.
            	listener = null;
            }
            retValue = endValue;
        } else {
            // Linear and truncated: 0→100 at 0.255 gives 25.
            retValue = (int) (percent * (endValue - startValue) + startValue);
        }
        return retValue;
    }
    
    private int computeBackward(long time) {
        int retValue;
        if (!running){
            return startValue;
        }

        double percent = ((double)time - mStartTime) / mInterval;
        if (percent <= 0) {
            retValue = endValue;
        } else if (percent >= 1) {
            running = false;
            if (null != listener) {
            	listener.onFinished();
            	listener = null;
            }
            retValue = startValue;
        } else {
            // Mirror of forward: 0→100 at 0.25 gives 75.
            retValue = (int) ( endValue - percent * (endValue - startValue)) ;
        }
        return retValue;
    }

    public void setListener(AnimationFinishListener listener) {
        this.listener = listener;
    }

}
