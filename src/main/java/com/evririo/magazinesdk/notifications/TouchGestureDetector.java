/*
 * Turns the touch events of one view into down, up, long-press and scroll callbacks. onTouch
 * records the down position and posts a delayed message, which handleMessage reports as a long
 * press. A move past the touch slop removes that message and starts scrolling, and up or cancel
 * removes it and resets the state. The Handler is tied to the constructing thread's Looper, so
 * long presses are reported on that thread.
 */
package com.evririo.magazinesdk.notifications;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Gesture detector which uses touch listener to detect touch-based gestures: down, up, long press, scroll <br/>
 * Attach your handler to conrete event source by calling {@link View#setOnTouchListener(View.OnTouchListener)}
 */
public final class TouchGestureDetector implements Handler.Callback, View.OnTouchListener {

    private final static int MSG_LONG_PRESS = 1;
    private final static int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private final static int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    private Context context;
    private Handler handler = new Handler(this);

    /**
     * A squared distance threshold with a factor of 2. For example, a scaled slop of 8 px gives
     * 128, so a move must go about 11.3 px from the down point.
     */
    private int touchSlopSquared;

    private boolean waitingForLongPress = false;

    private boolean longPressed = false;
    private boolean scrolling = false;

    /**
     * A copy obtained on down and recycled on up or cancel. While it is null, move events are
     * ignored.
     */
    private MotionEvent downEvent;
    private float downX;
    private float downY;
    private GestureCallback callback;

    public TouchGestureDetector(Context context, GestureCallback callback) {
        this.context = context;
        this.callback = callback;

        int touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        this.touchSlopSquared = touchSlop * touchSlop * 2;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean eventProcessed = false;

        // Raw screen coordinates, so movement of the view itself does not change the distances.
        final float x = event.getRawX();
        final float y = event.getRawY();

        // getAction is not masked, so secondary-pointer actions never equal these constants; they
        // fall to the default branch and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The delivered event may be reused after dispatch, so a copy is kept for
                // onScroll.
                downEvent = MotionEvent.obtain(event);

                this.callback.onDown();

                // init state
                this.longPressed = false;
                this.downX = x;
                this.downY = y;

                // kickoff timer for displaying long-pressed state
                this.waitingForLongPress = true;
                this.handler.removeMessages(MSG_LONG_PRESS);
                // Both the down time and sendEmptyMessageAtTime use the uptime clock. For example,
                // a tap timeout of 100 ms and a long-press timeout of 500 ms make the message due
                // 600 ms after the down.
                this.handler.sendEmptyMessageAtTime(MSG_LONG_PRESS,
                        event.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);

                eventProcessed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downEvent != null) {
                    eventProcessed = true;

                    final float scrollX = downX - x;
                    final float scrollY = downY - y;

                    // Until scrolling starts, distance is measured from the original down point.
                    // The first move past the slop cancels the long press and reports a scroll.
                    if (this.waitingForLongPress) {
                        final float dx = x - downEvent.getRawX();
                        final float dy = y - downEvent.getRawY();
                        int distance = (int) (dx * dx + dy * dy);

                        if (distance > touchSlopSquared) {
                            this.handler.removeMessages(MSG_LONG_PRESS);
                            this.scrolling = true;
                            this.callback.onScroll(downEvent, event);
                            this.downX = x;
                            this.downY = y;
                            this.waitingForLongPress = false;
                        }
                    } else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
                        // Once scrolling, downX and downY hold the last reported position, and a
                        // move of at least 1 px on either axis reports another scroll. onScroll
                        // always receives the original down event as its first argument.
                        this.callback.onScroll(downEvent, event);
                        this.downX = x;
                        this.downY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is handled like up: the pending long press is dropped and onUp still
                // fires.
                this.handler.removeMessages(MSG_LONG_PRESS);
                if (downEvent != null) {
                    this.callback.onUp();
                    downEvent.recycle();
                    downEvent = null;
                }
                // reset state
                this.longPressed = false;
                this.waitingForLongPress = false;
                this.scrolling = false;

                eventProcessed = true;
                break;
            default:
                break;
        }

        return eventProcessed;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        boolean handled = false;
        // The long-press message arrives only if no up, cancel or move past the slop removed it
        // first.
        if (msg.what == MSG_LONG_PRESS) {
            this.longPressed = true;
            callback.onLongPress();
            handled = true;
        }

        return handled;
    }

    public interface GestureCallback {

        /**
         * Called when left button of a mouse or first finger of a hand is pressed on a window
         */
        void onDown();

        /**
         * Called when a mouse or a finger is released
         */
        void onUp();

        /**
         * Called when a mouse or a finger is held down until long-press timeout goes
         */
        void onLongPress();

        /**
         * Called when user scrolls finger
         */
        void onScroll(MotionEvent initialEvent, MotionEvent currentEvent);
    }
}
