package com.evririo.lockscreen.ui.viewWithTouch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;
import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.PressListener;
import com.evririo.lockscreen.ui.touchHandling.TouchGestureDetector;

/**
 * An object that can be reused to perform the process of forwarding 
 * and managing touch events to a <code>GestureHost</code>
 * 
 * @see TouchGestureDetector
 */
public class TouchDelegate<ParentType extends View & GestureHost<View>> implements PressListener {
	
	private ParentType mParent;
	private Handler mHandler;
	private IGestureDetector<View> gestureDetector; 
	private ViewGroupTouchHandler groupDetector;
	
	/**
	 * Set when the detector reports the release; while it is set, handled touches
	 * do not reset the pressed state.
	 */
	private boolean isPressed = false;


	private static final int MSG_PRESS_DOWN = 1;
	private static final int MSG_PRESS_UP = 2;
	
	public TouchDelegate(ParentType parent) {
		this.mParent = parent;
		
		Context context = mParent.getContext();
		// The handler is bound to the main looper, so press changes always run on the UI thread
		// whoever posts them.
		mHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_PRESS_DOWN:
					mParent.setPressed(true);
					// The redraw goes through the shared SurfaceView instance rather than the
					// parent's own invalidate.
					SurfaceView.getInstance().invalidateView();
					break;
				case MSG_PRESS_UP:
					mParent.setPressed(false);
					isPressed = false; // the view is unpressed now, so the release is handled
					SurfaceView.getInstance().invalidateView();
					break;
					
				default:					
				}
			}
		};
		
		gestureDetector = new TouchGestureDetector<View>(context, mParent);
		
		// A group routes its events through ViewGroupTouchHandler, which wraps the same detector.
		if (mParent instanceof ViewGroup)
			this.groupDetector = new ViewGroupTouchHandler((ViewGroup)mParent, gestureDetector);
			
		gestureDetector.setPressListener(this);
	}
	
	/**
	 * Gives the parent ability to process touch events, should only be called from parent's instance
	 * of <code>View#onTouch(event)</code>
	 * @return true if the event is handled
	 */
	public boolean onTouch(MotionEvent event) {
		
		boolean wasHandled;

		if (groupDetector == null) {
			
			wasHandled = gestureDetector.onTouch(event);
		
		} else {
		
			wasHandled = groupDetector.onTouch(event);
		
		}
		
		// A handled event before release, such as a scroll, clears the press. After onUp sets
		// isPressed, the delayed MSG_PRESS_UP does that instead.
		if (wasHandled && !isPressed) {
			resetPressed();
		}
	
		return wasHandled;				
	}
	
	public void cancel() {
		if (groupDetector == null) {
			gestureDetector.cancel();
		} else {
			groupDetector.cancel();
		}
		// The flag is cleared so the reset below always unpresses, even mid-release.
		isPressed = false;
		resetPressed();
	}
	
	/**
	 * @return the single instance of IGestureDetector, created for the specified parent
	 */
	public IGestureDetector<View> getGestureDetector() {
		return gestureDetector;
	}

	@Override
	public void onDown() {
		// send the press down message if a click listener is registered
		if ((mParent).getGestureController().getClickListener() != null) {
			// A touch that turns into a scroll within 150 ms never shows the highlight, because
			// resetPressed removes the pending MSG_PRESS_DOWN.
			final int PRESS_DOWN_DELAY = 150;
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PRESS_DOWN), PRESS_DOWN_DELAY);
		}
		isPressed = false;
	}

	@Override
	public void onUp() {
		// send the press up message if necessary
		if ((mParent).getGestureController().getClickListener() != null) {
			final int PRESS_UP_DELAY = 150;
			// On a quick tap, down at 0 ms and up at 50 ms post press at 150 ms and release at 200
			// ms, so the highlight still shows briefly.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PRESS_UP), PRESS_UP_DELAY);
		}
		isPressed = true;
	}
	
	private void resetPressed() {
		// if a click listener is registered, drop the pending press and send the press up message to unpress it
		if ((mParent).getGestureController().getClickListener() != null) {
			// Only pending presses are dropped. The unpress is sent at once, even if no press was
			// shown.
			mHandler.removeMessages(MSG_PRESS_DOWN);
			{
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PRESS_UP));
			}
		}
	}

	/**
	 * Null maps to null, so setOnClickListener(null) clears the detector's click listener.
	 */
	static final ClickListener<View> wrapClickListener(final View.OnClickListener listener) {
		if (listener == null)
			return null;
		
		return new ClickListener<View>() {
			@Override
			public void onClick(View clickedObject) {
				listener.onClick(clickedObject);
			}
		};
	}
}
