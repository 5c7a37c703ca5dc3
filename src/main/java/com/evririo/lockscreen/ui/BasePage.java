package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;

import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * A page of buttons stacked in a column on the left of the screen, over the ring's page.
 */
public abstract class BasePage extends ChildContainer {

    public BasePage(Context context, BaseChild parent, int id) {
        super(context, parent, id);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void onLayout() {
        super.onLayout();
        // The column runs from 15% to 70% of the height, one slot a child, a sixth in from the left.
        final int count = getChildCount();
        final int top = (int) (mHeight * 0.15f);
        final int slot = count == 0 ? 0 : (int) (mHeight * 0.55f) / count;
        for (int i = 0; i < count; i++) {
            final BaseChild child = getChild(i);
            if (child != null) {
                child.setPosition(mWidth / 6, top + slot * i + slot / 2);
            }
        }
    }
}
