package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;

import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * The place of the settings button in the top right corner, which the widgets and the overlay
 * images keep clear of. x and y are its centre.
 */
public class SettingsIcon extends BaseChild {

    public SettingsIcon(Context context, int id) {
        super(context, id);
    }

    /**
     * 48dp square, 8dp in from the top and right edges.
     */
    @Override
    public void onMeasure(int width, int height) {
        final float density = mContext.getResources().getDisplayMetrics().density;
        mWidth = (int) (48 * density);
        mHeight = mWidth;
        final int margin = (int) (8 * density);
        setPosition(width - margin - mWidth / 2, margin + mHeight / 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean isAnimated() {
        return false;
    }
}
