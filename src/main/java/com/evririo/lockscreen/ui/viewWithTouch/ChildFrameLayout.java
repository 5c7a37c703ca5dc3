/*
 * A FrameLayout that hands all of its touch input to a TouchDelegate instead of the framework's
 * own handling. Because this view is a ViewGroup, the delegate passes each event through a
 * ViewGroupTouchHandler wrapped around its gesture detector. Cancelling, the detector and click
 * listeners are all reached through that same delegate.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;

/**
 * FrameLayout class to handle it's own touch events, like scrolling.
 */
public class ChildFrameLayout extends FrameLayout implements GestureHost<View> {

	private TouchDelegate<ChildFrameLayout> touchDelegate;

    public ChildFrameLayout(final Context context) {
        super(context);
        init();
    }

    public ChildFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public ChildFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this, so the delegate exists before any touch, cancel or listener
     * call dereferences it.
     */
    public void init() {
    	touchDelegate = new TouchDelegate<ChildFrameLayout>(this);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return onTouch(ev);
    }

    @Override
    public boolean onTouch(final MotionEvent event) {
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

	@Override
	public void setOnClickListener(final OnClickListener listener) {
		// A null listener clears the detector's click listener, because the wrapper returns null
		// for null.
		touchDelegate.getGestureDetector().setClickListener(TouchDelegate.wrapClickListener(listener));
	}
}
