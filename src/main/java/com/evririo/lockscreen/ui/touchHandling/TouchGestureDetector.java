/*
 * Turns each gesture's MotionEvents into click, long-press, scroll, fling and cancel callbacks for
 * one controlled object. Down arms a delayed long-press message and a velocity tracker. Moves
 * start a scroll once travel passes the slop along scrollType, then feed per-move deltas. Up
 * reports a fling when scrolling, and a click otherwise. clear() resets the shared flags between
 * gestures and is called from down, up, cancel and the long-press handler.
 */
package com.evririo.lockscreen.ui.touchHandling;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Detects touch gestures: click, long press, scroll and fling.
 */
public class TouchGestureDetector<ControlledType> implements
		IGestureDetector<ControlledType> {

	// Touch-down position
	private int mDownX = 0;
	private int mDownY = 0;

	// Last touch position
	private int lastX;
	private int lastY;
	private long downTime;

	// True if box is pressed/scrolled
	private boolean pressed;
	private boolean scrolling;
	
	private ScrollType scrollType = ScrollType.NONE;

	/**
	 * Passed to computeCurrentVelocity as its units argument, so fling velocities are in pixels
	 * per 750 ms.
	 */
	protected int maxFlingVelocity = 750;

	protected VelocityTracker velocityTracker;

	// Listeners
	protected ClickListener<ControlledType> clickListener;
	protected ScrollListener scrollListener;
	protected LongPressListener<ControlledType> longPressListener;
	protected PressListener pressListener;
	protected CancelListener<ControlledType> cancelListener;
	
	private ControlledType controlled;

	private boolean longPressFired;

	public void setClickListener(ClickListener<ControlledType> listener) {
		clickListener = listener;
	}

	public void setPressListener(PressListener listener) {
		pressListener = listener;
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}
	
	
	
	public TouchGestureDetector(
			Context context,
			ControlledType controlled) {
		super();
		this.controlled = controlled;
		// Runs on the main looper; clear() before the callback leaves pressed false, so the
		// gesture's later moves and up are ignored.
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case LONG_PRESS:
					if (longPressListener != null) {
						clear();
						longPressListener.onLongPress(TouchGestureDetector.this.controlled);
						longPressFired = true;
					}
					break;

				default:
				}
			};
		};
	}

	public void setScrollType(ScrollType scrollType) {
		this.scrollType = scrollType;
	}
	
	private Handler handler;
	
	private static final int LONG_PRESS = 45071;
	
	public ClickListener<ControlledType> getClickListener() {
		return clickListener;
	}
	
	public boolean onTouch(MotionEvent event)
	{
		boolean res = false;
		final int x = (int)event.getX();
		final int y = (int)event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			clear();
			
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			
			if (scrollListener != null) {
				scrollListener.onDown();
			}
			if (longPressListener != null) {
				// Up, a recognized scroll start or clear() removes this message; otherwise the
				// long press fires after 1500 ms.
				handler.sendMessageDelayed(handler.obtainMessage(LONG_PRESS), 1500);
			}
			
			if (pressListener != null) {
				pressListener.onDown();
			}
			
			
			mDownX = x;
			mDownY = y;
			downTime = SystemClock.uptimeMillis();
			
			lastX = x;
			lastY = y;
			longPressFired = false;
			pressed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pressed) {
				break;
			}
			
			if (scrollType != ScrollType.NONE && scrollListener != null) {
				if(scrolling) {
					int delta;
					if (scrollType == ScrollType.HORIZONTAL) {
						delta = lastX - x;
					} else {
						delta = lastY - y;
					}
					
					// Mostly vertical movement keeps the scroll active
					int deltaY = Math.abs(y - lastY);
					int deltaX = Math.abs(x - lastX);

					// Updating on every move makes delta per-move: moving left from x=110 to x=100
					// on a horizontal scroll gives onScroll(10).
					lastX = x;
					lastY = y;

					if(deltaY > 0 && deltaY > 2 * deltaX)
					{
						scrolling = true;
					}

					if (delta != 0) {
						scrollListener.onScroll(delta);
					}
					
					
				} else {
					if(matchesScrollType(x, y)) {
						handler.removeMessages(LONG_PRESS);
						scrolling = true;
						// The first onScroll measures from this point, so the travel needed to
						// recognize the scroll is not reported.
						lastX = x;
						lastY = y;
					}
				}
				
			} 
			
			break;
		case MotionEvent.ACTION_UP:
			if (!pressed) {
				break;
			}
			
			if (pressListener != null) {
				pressListener.onUp();
			}
			
			handler.removeMessages(LONG_PRESS);
			
			// No distance check applies to the click, so a press that moved without starting a
			// scroll still clicks.
			if(scrolling)
			{
				// The up event is added only after this, and clear() below recycles the tracker,
				// so the velocity comes from the down and move events.
				velocityTracker.computeCurrentVelocity(maxFlingVelocity);
				
				if(velocityTracker!=null)
				{
					res = true;
					int velocityX = (int)velocityTracker.getXVelocity();
					int velocityY = (int)velocityTracker.getYVelocity();
					velocityY *= 5;
					scrollListener.onFling(lastX, lastY, velocityX, velocityY);
				}
			}
			else if(clickListener != null)
			{
				res = true;
				clickListener.onClick(controlled);
			}
			
			clear();
		
			
			
			break;
		default:
			// getAction keeps the pointer-index bits, so cancel and multi-touch pointer events all
			// end the gesture here.
			cancel();
		}
		
		if(velocityTracker!=null)
		{
			velocityTracker.addMovement(event);
		}
		
		// After a long press, longPressFired stays true until the next down, so the gesture's
		// later events are still reported as consumed.
		if(res || scrolling||longPressFired)
		{
			return true;
		}
		return false;
	}
	
	public void clear()
	{
		pressed = false;
		scrolling = false;
		longPressFired = false;
		handler.removeMessages(LONG_PRESS);
		if(velocityTracker!=null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private boolean exceedsTouchSlop(int x, int y) {
		
		return Math.abs(x - mDownX) > 5.0f || Math.abs(y - mDownY) > 5.0f;
	}
	
	/**
	 * Determines if user input corresponds to scroll type.
	 * @param x current touch position
	 * @param y current touch position
	 * @return true if input matches scroll type
	 */
	private boolean matchesScrollType(int x, int y) {
		// Until a scroll starts, lastX/lastY still hold the down point. Example: down at (100,100)
		// and a move to (110,103) give deltaX 10 and deltaY 3; 10 > 6 and exceeds the 5-pixel
		// slop, so the input is HORIZONTAL.
		final int deltaX = Math.abs(x - lastX);
		final int deltaY = Math.abs(y - lastY);
		
		ScrollType inputType = ScrollType.NONE;
		if (deltaX > (float)deltaY * 2.0f && exceedsTouchSlop(x, y)) {
			inputType = ScrollType.HORIZONTAL;
		} else if (deltaY > (float)deltaX * 2.0f && exceedsTouchSlop(x, y)) {
			inputType = ScrollType.VERTICAL;
		}
		
		// A diagonal move yields NONE, which never matches here because callers skip this check
		// when scrollType is NONE.
		return inputType == scrollType;
	}
	
	public void cancel() {
		// Only a press in progress is cleared and reported; after a long press or up, pressed is
		// false and nothing is called.
		if (pressed) {
			clear();
			if (cancelListener != null) {
				cancelListener.onCancel();
			}
		}
	}
	
}
