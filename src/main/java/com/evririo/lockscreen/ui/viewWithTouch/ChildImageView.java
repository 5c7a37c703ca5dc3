/*
 * An ImageView whose touch input goes through a TouchDelegate. An ImageView is not a ViewGroup, so
 * the delegate feeds each event straight to its gesture detector, and the result decides whether
 * the view keeps receiving the gesture. Cancelling, the detector and click listeners are reached
 * through the same delegate.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;

/**
 * ImageView class to handle it's own touch events.
 */
public class ChildImageView extends ImageView implements GestureHost<View> {

    private TouchDelegate<ChildImageView> touchDelegate;

    public ChildImageView(final Context context) {
        super(context);
        init();
    }

    public ChildImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChildImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this, so the delegate is in place before onTouch, cancel or
     * setOnClickListener dereference it.
     */
    public void init() {
        touchDelegate = new TouchDelegate<ChildImageView>(this);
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
     * Clicks are delivered by the gesture detector, not by ImageView, so the listener goes there.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Registering a listener also makes the delegate post delayed pressed-state changes, and
        // passing null clears the listener.
        touchDelegate.getGestureDetector().setClickListener(TouchDelegate.wrapClickListener(listener));
    }
}
