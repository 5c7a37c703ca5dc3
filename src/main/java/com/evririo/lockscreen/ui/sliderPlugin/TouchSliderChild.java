/*
 * Base for slider children that pass touch events to a TouchListener only when the events land in
 * the child's area, which depends on its side. onTouch checks the event against width and height,
 * forwards it to the listener when inside, and returns whether it was inside even when no listener
 * is set.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.view.MotionEvent;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;

public abstract class TouchSliderChild implements SliderChildHandler {

    protected SliderChild.Side side;
    protected ILockScreenPlugin mPlugin;
    protected TouchListener touchHandler;
    protected int width;
    protected int mHeight;
    protected int offsetX;
    protected float threshold = 0.7f;

    public TouchSliderChild(int width) {
        this.width = width;
    }

    @Override
    public void setHeight(int h) {
        mHeight = h;
    }

    @Override
    public void setSide(SliderChild.Side side) {
        this.side = side;
        // Left-side children are offset by their full width to the left; other sides keep offset
        // 0.
        offsetX = (this.side == SliderChild.Side.Left) ? -(width) : (0);
    }

    @Override
    public void setPlugin(ILockScreenPlugin plugin) {
        mPlugin = plugin;
    }

    @Override
    public void setCurrentScreen(int screenId) {
        //Override if you need to set current screen id
    }

    private boolean isTouchInside(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // mHeight stays 0 until setHeight is called, so before that only a y of exactly 0 counts
        // as inside.
        boolean isInY = y >= 0 && y <= mHeight;
        boolean isInX = false;

        if (side == SliderChild.Side.Right) {
            isInX = x >= 0 && x <= width;
        } else {
            // Any side other than Right, including null before setSide, accepts every x at or left
            // of 0, with no lower bound.
            isInX = x <= 0;
        }

        return isInX && isInY;
    }

    @Override
    public int getCurrentScreen() {
        return 0;
    }

    @Override
    public void setTouchListener(TouchListener listener) {
        touchHandler = listener;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        boolean isInside = isTouchInside(event);

        if (isInside) {
            if (touchHandler != null) {
                touchHandler.onTouch(event);
            }
        }

        return isInside;
    }

    @Override
    public void cancel() {
        //Override if you want to process event canceling
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
