/*
 * An image view that passes every touch event to a TouchDelegate built around itself, and exposes
 * that delegate's gesture detector and cancel through the GestureHost interface. Each constructor
 * calls init, so the delegate exists before any touch arrives.
 */
package com.evririo.lockscreen.plugins.stickers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.lockscreen.ui.touchHandling.GestureHost;
import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.viewWithTouch.ImageViewExtened;
import com.evririo.lockscreen.ui.viewWithTouch.TouchDelegate;

public class ChildImageView extends ImageViewExtened implements GestureHost<View> {
	private TouchDelegate<ChildImageView> gestureController;

	public ChildImageView(Context context) {
		super(context);
		init();
	}

	public ChildImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public ChildImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		gestureController = new TouchDelegate<ChildImageView>(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onTouch(event);
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		return gestureController.onTouch(event);
	}

	@Override
	public void cancel() {
		gestureController.cancel();
	}

	@Override
	public IGestureDetector<View> getGestureController() {
		return gestureController.getGestureDetector();
	}
}
