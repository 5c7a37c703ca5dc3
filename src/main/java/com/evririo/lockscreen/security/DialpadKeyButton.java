/*
 * A FrameLayout key that reports every pressed-state change to an optional listener and adapts
 * itself to touch exploration. While touch exploration is on, hover enter turns off click handling
 * and, for a long-clickable key with a long-hover description, schedules a runnable that swaps in
 * that description after a delay. Hover exit inside the padded bounds then performs a long click
 * or a simulated click, and restores the saved flags and description. Content descriptions set
 * during a long hover are held in savedContentDescription and shown when the long hover ends.
 */
package com.evririo.lockscreen.security;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

public class DialpadKeyButton extends FrameLayout {
    // A hover must last twice the long-press timeout before it counts as a long hover.
    private static final int HOVER_LONG_PRESS_DELAY = ViewConfiguration.getLongPressTimeout() * 2;
    /**
     * Content area inside the padding, in view-local coordinates; recomputed in onSizeChanged and
     * used to decide whether a hover exit ended on the key.
     */
    private Rect hitRect = new Rect();

    private OnPressedListener pressedListener;

    private CharSequence longHoverDescription;
    private CharSequence savedContentDescription;
    private boolean longHovered;

    /**
     * Created lazily on the first qualifying hover enter and then reused; kept in a field so
     * resetLongHover can cancel it.
     */
    private Runnable longHoverRunnable;
    /**
     * Clickable and long-clickable flags as they were at hover enter, put back at hover exit.
     */
    private boolean wasClickable;
    private boolean wasLongClickable;

    private AccessibilityManager mAccessibilityManager;

    public interface OnPressedListener {
        void onPressedChanged(View v, boolean pressed);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAccessibilityManager(context);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAccessibilityManager(context);
    }

    public void setOnPressedListener(OnPressedListener onPressedListener) {
        pressedListener = onPressedListener;
    }

    private void initAccessibilityManager(Context context) {
        mAccessibilityManager = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * If a long hover is already in progress the new text is shown at once; otherwise it waits for
     * the next long hover.
     */
    public void setLongHoverContentDescription(CharSequence contentDescription) {
        longHoverDescription = contentDescription;
        if (longHovered) {
            super.setContentDescription(longHoverDescription);
        }
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        // While long-hovered the shown description belongs to the long hover, so the new value is
        // only saved and appears when setLongHovered(false) restores it.
        if (longHovered) {
            savedContentDescription = contentDescription;
        } else {
            super.setContentDescription(contentDescription);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Every pressed change reaches the listener, including the true/false pair sent by
        // simulateClick.
        super.setPressed(pressed);

        if (pressedListener != null) {
            pressedListener.onPressedChanged(this, pressed);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 100x80 view with 10 px padding on each side gives the rect (10,10)-(90,70).
        hitRect.left = getPaddingLeft();
        hitRect.right = w - getPaddingRight();
        hitRect.top = getPaddingTop();
        hitRect.bottom = h - getPaddingBottom();
    }

    @TargetApi(16)
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        boolean result;
        // An accessibility click becomes a simulated press instead of the default click handling,
        // and always reports success.
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            simulateClick();
            result = true;
        } else {
            result = super.performAccessibilityAction(action, arguments);
        }
        return result;
    }

    @TargetApi(14)
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (!mAccessibilityManager.isEnabled() || !mAccessibilityManager.isTouchExplorationEnabled()) {
            // Ignore hover events unless touch exploration is enabled
            return super.onHoverEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                // Captured before they are cleared below, so hover exit can put them back.
                wasClickable = isClickable();
                wasLongClickable = isLongClickable();

                // A long hover is scheduled only for long-clickable keys that have a long-hover
                // description; other keys still get clicking disabled below.
                if (this.wasLongClickable && longHoverDescription != null) {
                    if (longHoverRunnable == null) {
                        longHoverRunnable = new Runnable() {
                            @TargetApi(16)
                            @Override
                            public void run() {
                                setLongHovered(true);
                                // announceForAccessibility exists only from API 16.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    announceForAccessibility(longHoverDescription);
                                }
                            }
                        };
                    }

                    // Fires after HOVER_LONG_PRESS_DELAY unless resetLongHover removes it at hover
                    // exit.
                    postDelayed(longHoverRunnable, HOVER_LONG_PRESS_DELAY);
                }

                // Temporarily disable clicking and long clicking to avoid this View's listeners.
                setClickable(false);
                setLongClickable(false);

                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                // Hover coordinates are view-local, the same space as hitRect.
                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                    // Hover ended inside the key: long click after a long hover, otherwise click.
                    if (longHovered) {
                        performLongClick();
                    } else {
                        simulateClick();
                    }
                }

                // Reset only after the click decision, so longHovered is still true when checked
                // above.
                resetLongHover();
                setClickable(wasClickable);
                setLongClickable(wasLongClickable);

                break;
        }

        // Hover events are passed to the framework in every case, handled or not.
        return super.onHoverEvent(event);
    }

    // Simulate that this key was clicked by setting it as pressed.
    private void simulateClick() {
        // Skipped while the key is already pressed, so a press in progress is not ended by
        // setPressed(false).
        if (!isPressed()) {
            setPressed(true);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            setPressed(false);
        }
    }

    private void setLongHovered(boolean isLongHovered) {
        // Only a real change swaps descriptions, so a repeated reset does not overwrite the shown
        // description with a stale saved one.
        if (longHovered != isLongHovered) {
            longHovered = isLongHovered;
            if (isLongHovered) {
                // The current description is saved so the matching false call can restore it.
                savedContentDescription = getContentDescription();
                super.setContentDescription(longHoverDescription);
            } else {
                super.setContentDescription(savedContentDescription);
            }
        }
    }

    // Removes any existing long hover callback and resets the state to not long hovered.
    private void resetLongHover() {
        if (longHoverRunnable != null) {
            removeCallbacks(longHoverRunnable);
        }

        setLongHovered(false);
    }
}
