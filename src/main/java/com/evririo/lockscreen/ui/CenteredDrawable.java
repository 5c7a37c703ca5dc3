package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn at a given size, whatever its own size, centred on its position.
 */
public class CenteredDrawable extends SwipeableIcon {
    private final int width;
    private final int height;

    public CenteredDrawable(Context context, Drawable drawable, int id, int width, int height) {
        super(context, drawable, false, id);
        this.width = width;
        this.height = height;
    }

    @Override
    public void onMeasure(int w, int h) {
        mWidth = width;
        mHeight = height;
        mIcon.setBounds(0, 0, mWidth, mHeight);
        setRadius((int) (Math.min(mWidth, mHeight) * 2.2));
    }
}
