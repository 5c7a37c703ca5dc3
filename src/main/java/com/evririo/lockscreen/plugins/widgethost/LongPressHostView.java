/*
 * Hosts a widget view that turns a touch held for 1.5 seconds into a long click. An ACTION_DOWN
 * seen in onInterceptTouchEvent posts a CheckForLongPress runnable, and UP, CANCEL or
 * cancelLongPress removes it. The runnable and the intercept logic share hasPerformedLongPress:
 * the runnable sets it once performLongClick succeeds, so the next intercepted event can take the
 * gesture. Descendants are blocked from focus, and a widget that fails to load shows a
 * half-transparent error text.
 */
package com.evririo.lockscreen.plugins.widgethost;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.lockscreen.utils.Logger;

/**
 * Detects long presses in onInterceptTouchEvent without consuming touches, so the widget's own
 * children still receive every event until a long press has fired.
 */
public class LongPressHostView extends AppWidgetHostView{

    /**
     * Created on the first ACTION_DOWN and reused for every later gesture, so removeCallbacks with
     * this one instance cancels whatever check is pending.
     */
    private CheckForLongPress checkForLongPress;
    /**
     * Set by the runnable after a long click is handled. It is cleared by the next intercepted
     * event, by UP or CANCEL, by a new check, and by cancelLongPress.
     */
    private boolean hasPerformedLongPress;

    public LongPressHostView(Context context) {
        super(context);
    }

    @Override
    protected View getErrorView() {
        // Shown by the base host view in place of a widget that cannot be inflated; the background
        // is black at alpha 127 of 255, about half opacity.
        TextView errorView = new TextView(getContext());
        errorView.setText("MyAppWidgetHostView error");
        errorView.setBackgroundColor(Color.argb(127, 0, 0, 0));
        return errorView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // After a long press fires, the next intercepted event clears the flag and, unless it
        // starts a new gesture, takes the gesture from the widget. It neither posts nor cancels a check.
        if (hasPerformedLongPress) {
            hasPerformedLongPress = false;
            ret = ev.getAction() != MotionEvent.ACTION_DOWN;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a new gesture starts a timer; moves between DOWN and UP leave the
                    // pending check running.
                    postLongPressCheck();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    hasPerformedLongPress = false;
                    if (checkForLongPress != null) {
                        // Cancelling here keeps a tap shorter than 1500 ms from becoming a long
                        // click.
                        removeCallbacks(checkForLongPress);
                    }
                    break;
            }
        }
        // False unless a long press fired, so touches are otherwise only observed and never taken from the widget.
        return ret;
    }

    private void postLongPressCheck() {
        hasPerformedLongPress = false;
        if (checkForLongPress == null) {
            checkForLongPress = new CheckForLongPress();
        }
        // Records the attach count, so a view detached and reattached before the delay ends sees a
        // different count in run() and does nothing.
        checkForLongPress.saveWindowAttachCount();
        // The delay is in milliseconds, so the touch must last 1.5 s with no UP or CANCEL in
        // between.
        postDelayed(checkForLongPress, 1500);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        hasPerformedLongPress = false;
        if (checkForLongPress != null) {
            removeCallbacks(checkForLongPress);
        }
    }

    class CheckForLongPress implements Runnable {
        private int originalWindowAttachCount;

        @Override
        public void run() {
            // A view removed from its parent while the check was pending gets no long click.
            if (getParent() == null) {
                Logger.debug("MyAppWidgetHostView", "CheckForLongPress.run(): getParent() returned null");
                return;
            }
            if (originalWindowAttachCount == getWindowAttachCount()) {

                if (!hasPerformedLongPress) {
                    // The flag is set only when performLongClick reports the click handled, so an
                    // unhandled long press leaves the widget's gesture alone.
                    if (performLongClick()) {
                        Logger.debug("MyAppWidgetHostView", "CheckForLongPress.run() long pressed approved");
                        hasPerformedLongPress = true;
                    } else {
                        Logger.debug("MyAppWidgetHostView", "CheckForLongPress.run(): performLongClick() returned false");
                    }

                } else {
                    Logger.debug("MyAppWidgetHostView", "CheckForLongPress.run(): mHasPerformedLongPress == true");
                }
            } else {
                Logger.debug("MyAppWidgetHostView", "CheckForLongPress.run(): mOriginalWindowAttachCount != getWindowAttachCount() "+originalWindowAttachCount+"!="+getWindowAttachCount());
            }
        }

        public void saveWindowAttachCount() {
            originalWindowAttachCount = getWindowAttachCount();
        }
    }

    @Override
    public int getDescendantFocusability() {
        // Keeps focus on this host rather than on any view inside the widget.
        return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
    }
}
