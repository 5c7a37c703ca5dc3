package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.common.base.Preconditions;

/**
 * This class detects a click and invokes a listener.
 * A click registers when the start and end touch events are within a certain limits of:
 * - time
 * - (X, Y) position
 */
public class ClickDetector {
	/**
	 * maximal duration between touch action down and touch action up.
	 */
	private final long maxClickDuration = 1000L;
	/**
	 * maximal (X, Y) position difference between touch action down and touch action up.
	 */
	private final long touchSlop = 10L;

	private final ClickListener listener;
	private float downX;
	private float downY;
	private long mStartTime;
	/**
	 * Prevents click callback being called more than once with the same touch event.
	 */
	private boolean clicked = false;

	public ClickDetector(ClickListener listener) {
		this.listener = Preconditions.checkNotNull(listener);
	}

	/**
	 * Always returns false, so the event is never consumed. Actions other than DOWN and UP are
	 * ignored.
	 */
	public boolean onTouch(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = ev.getX();
				downY = ev.getY();
				// Uptime is not moved by wall-clock changes.
				mStartTime = SystemClock.uptimeMillis();
				clicked = false;
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Both axes must move strictly less than 10 px, and the release must come within
				// 1000 ms.
				boolean noXDrag = Math.abs(ev.getX() - downX) < touchSlop;
				boolean noYDrag = Math.abs(ev.getY() - downY) < touchSlop;
				boolean noTimeoutDrag = SystemClock.uptimeMillis() - mStartTime < maxClickDuration;
				// The flag is reset only on ACTION_DOWN, so extra UP events without a new DOWN
				// fire no second click.
				if (noXDrag && noYDrag && noTimeoutDrag && !clicked) {
					clicked = true;
					listener.onClick();
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Interface for callback to be invoked on a click.
	 */
	public interface ClickListener {

		/** Callback invoked on a click. */
		void onClick();
	}
}
