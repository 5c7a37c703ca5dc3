/*
 * A RelativeLayout whose touches are handled by a TouchDelegate. As a ViewGroup, its events go
 * through a ViewGroupTouchHandler around the delegate's gesture detector, and cancel, the detector
 * and click listeners use the same delegate.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;

/**
 * RelativeLayout class to handle its own touch events.
 */
public class ChildRelativeLayout extends RelativeLayout implements GestureHost<View> {

	private TouchDelegate<ChildRelativeLayout> touchDelegate;

    public ChildRelativeLayout(final Context context) {
        super(context);
        init();
    }

    public ChildRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChildRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This init is private, so it cannot be overridden. RemovableRelativeLayout declares its own
     * init, and both run: this one first, from the super constructor.
     */
    private void init() {
    	touchDelegate = new TouchDelegate<ChildRelativeLayout>(this);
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
		touchDelegate.getGestureDetector().setClickListener(TouchDelegate.wrapClickListener(listener));
	}
}
