package com.evririo.lockscreen.ui.viewWithTouch;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;

/**
 * Button class to handle it's own touch events.
 */
public class ChildButtonView extends Button implements GestureHost<View> {

	/**
	 * The delegate owns the gesture detector and press highlight for this button. It is created in
	 * init, so it is set once the constructor returns.
	 */
	private TouchDelegate<ChildButtonView> touchDelegate;
    
    @TargetApi(11)
    public ChildButtonView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Calling init again replaces the delegate and its gesture detector, which drops any listeners
     * set on the old one.
     */
    public void init() {
    	touchDelegate = new TouchDelegate<ChildButtonView>(this);
    }
    
    /**
     * Every event goes to the delegate without calling super, so Button's own click and press
     * handling never runs.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return onTouch(event);
    }
    
    /**
     * handle touch events.
     * @return true if event is taken, false otherwise.
     */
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
     * Clicks are delivered by the gesture detector, not by Button, so the listener goes there.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
    	touchDelegate.getGestureDetector().setClickListener(TouchDelegate.wrapClickListener(listener));
    }
}
