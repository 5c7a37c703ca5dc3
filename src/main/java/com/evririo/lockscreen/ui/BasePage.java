package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;

import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * A page of buttons over the ring's page; its layout listeners place the buttons and it draws
 * nothing itself.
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
}
