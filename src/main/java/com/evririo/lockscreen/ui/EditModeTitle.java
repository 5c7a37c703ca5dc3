package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * The edit-mode layer: it dims the screen and shows the container being edited (a shortcut grid
 * or the call hub) over it, and hands it the touches.
 */
public class EditModeTitle extends BaseChild {
    private final ChildContainer container;

    public EditModeTitle(Context context, int id, ChildContainer container) {
        super(context, id);
        this.container = container;
    }

    public ChildContainer getContainer() {
        return container;
    }

    @Override
    public void onMeasure(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onLayout() {
        // The layer covers the screen from its top left corner.
        setOffset(0, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(mOpacity / 2, 0, 0, 0));
    }

    @Override
    public synchronized boolean draw(Canvas canvas) {
        boolean animated = super.draw(canvas);
        animated |= container.draw(canvas);
        return animated;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return container.onTouch(event);
    }
}
