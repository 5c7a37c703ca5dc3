/*
 * A TextView whose touch input goes through a TouchDelegate. The delegate feeds each event
 * straight to its gesture detector, since a TextView is not a ViewGroup. Cancelling, the detector
 * and click listeners are reached through the same delegate.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;

/**
 * TextView class to handle it's own touch events.
 */
public class ChildTextView extends TextView implements GestureHost<View> {

	private TouchDelegate<ChildTextView> touchDelegate;

    public ChildTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChildTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Both constructors call this, so the delegate exists before onTouch, cancel or
     * setOnClickListener dereference it.
     */
    public void init() {
        touchDelegate = new TouchDelegate<ChildTextView>(this);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return onTouch(event);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
		return touchDelegate.onTouch(event);
    }

	@Override
	public void cancel() {
		touchDelegate.cancel();
	}

    @Override
    public IGestureDetector<View> getGestureController() {
    	return touchDelegate.getGestureDetector();
    }

    /**
     * Clicks are delivered by the gesture detector, not by TextView, so the listener goes there.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
    	touchDelegate.getGestureDetector().setClickListener(TouchDelegate.wrapClickListener(listener));
    }
}
