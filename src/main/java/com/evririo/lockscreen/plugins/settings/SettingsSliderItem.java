/*
 * Row layout that takes raw touch events through TouchListener, paints a highlight while a press
 * is in progress, and reports a tap to a ClickListener. A press starts with ACTION_DOWN inside the
 * row's bounds and ends in a click only on ACTION_UP inside them. ACTION_CANCEL, any event outside
 * the bounds, or a call to cancel drops the press. onTouch always returns false, so it never
 * claims the event from its caller.
 */
package com.evririo.lockscreen.plugins.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evririo.lockscreen.ui.touchHandling.TouchListener;

public class SettingsSliderItem extends LinearLayout implements TouchListener {

    private final int highlightColor = Color.argb(255, 0, 189, 156);
    private boolean pressed;
    private float pressDownY;
    private ClickListener clickListener;

    /**
     * Binds an item at construction and hands it back together with the up event that completed
     * the tap.
     */
    abstract static class ClickListener <Item> {
        private Item mItem;

        public ClickListener(Item item) {
            mItem = item;
        }

        public abstract void onClick(Item item, MotionEvent motionEvent);

        private void dispatchTouch(MotionEvent motionEvent) {
            onClick(mItem, motionEvent);
        }
    }

    public SettingsSliderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsSliderItem(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The highlight is painted before super.onDraw, so the row's own drawing lands on top of
        // it.
        if (pressed) {
            canvas.save();
            canvas.clipRect(getLeft(), getTop(), getRight(), getBottom());
            canvas.drawColor(highlightColor);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        boolean dispatchTouch = false;
        // Trace: a down inside sets pressed, a move outside clears it through the else branch, and
        // a later up back inside finds pressed false, so no click is sent.
        if (isTouchInside(motionEvent)) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressDownY = motionEvent.getY();
                    pressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    dispatchTouch = pressed;
                    pressed = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    break;
            }
        } else {
            pressed = false;
        }
        if (dispatchTouch && clickListener != null) {
            clickListener.dispatchTouch(motionEvent);
            // Cleared after dispatch, so one press yields at most one click.
            pressed = false;
        }
        return false;
    }

    @Override
    public void cancel() {
        pressed = false;
    }

    private boolean isTouchInside(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // Compares event coordinates with the row's bounds in its parent's frame; a point on an
        // edge counts as outside.
        return x > getLeft() && x < getRight() && (y > getTop() & y < getBottom());
    }

    public void setClickListener(ClickListener clickListener) {
        // A null listener turns clicks off while press tracking goes on.
        this.clickListener = clickListener;
    }
}
