/*
 * A container that draws nothing and passes touches to its children until one takes the event. In
 * edit mode, a down followed by an up on empty space leaves edit mode.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evririo.lockscreen.ui.child.BaseChild;

public class TouchEditContainer extends ChildContainer {

    public TouchEditContainer(Context ctx, BaseChild baseChild, int id) {
        super(ctx, baseChild, id);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // We don't draw anything
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    private boolean touchDown;

    @Override
    public boolean onTouch(MotionEvent event) {
        boolean captured = false;
        // Stops at the first child that captures, so the children after it do not see the event.
        for (int i = 0; i < getChildCount() && !captured; i++) {
            captured = getChild(i).onTouch(event);
        }
        if (!captured && isInEditMode()) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                touchDown = true;
            } else
            if (touchDown && action == MotionEvent.ACTION_UP) {
                touchDown = false;
                setEditMode(false);
            }
            // The down and the events after it are captured while touchDown is set; the up that
            // leaves edit mode returns false because touchDown has just been cleared.
            captured = touchDown;
        }
        return captured;
    }
    
}
