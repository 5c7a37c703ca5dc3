package com.evririo.lockscreen.ui.touchHandling;

import android.view.MotionEvent;

/**
 * Both gesture detectors and gesture hosts implement this, so either can take raw touch events.
 */
public interface TouchListener {
	/**
	 * Analyzes touch event.
	 * @param event user touch event
	 * @return true if event was consumed by this object
	 */
	boolean onTouch(MotionEvent event);

	/**
	 * Abort currently processed touch event and make this object ready for new event processing.
	 */
	void cancel();
}
