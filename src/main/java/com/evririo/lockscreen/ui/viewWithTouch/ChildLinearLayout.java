/*
 * A LinearLayout whose touch input is handled by a TouchDelegate instead of the framework. Because
 * this view is a ViewGroup, the delegate sends each event through a ViewGroupTouchHandler around
 * its gesture detector. Cancelling, the detector and click listeners go through that same
 * delegate.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;

/**
 * LinerLayout class to handle it's own touch events.
 */
public class ChildLinearLayout extends LinearLayout implements GestureHost<View> {

	private TouchDelegate<ChildLinearLayout> touchDelegate;

    public ChildLinearLayout(final Context context) {
        super(context);
        init();
    }

    public ChildLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public ChildLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this, so the delegate exists before any touch, cancel or listener
     * call uses it.
     */
    public void init() {
    	touchDelegate = new TouchDelegate<ChildLinearLayout>(this);
    }

    /**
     * Returning the delegate's answer tells the framework whether to keep sending the rest of this
     * gesture here.
     */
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
		touchDelegate.getGestureDetector().setClickListener(TouchDelegate.wrapClickListener(listener));
	}
}
