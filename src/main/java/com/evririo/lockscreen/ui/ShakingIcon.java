package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An edit-mode shortcut icon that wobbles to show it can be replaced; a permanent icon, which can
 * be neither removed nor replaced, stands still.
 */
public class ShakingIcon extends SwipeableIcon {
    private final boolean permanent;

    public ShakingIcon(Context context, Drawable drawable, boolean intrinsicSize, int id, boolean permanent) {
        super(context, drawable, intrinsicSize, id);
        this.permanent = permanent;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!permanent) {
            canvas.rotate(shakeAngle(), mWidth / 2f, mHeight / 2f);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean isAnimated() {
        return !permanent && isVisible();
    }

    /**
     * Swings 4 degrees each way, four times a second.
     */
    static float shakeAngle() {
        return (float) (4 * Math.sin(SystemClock.uptimeMillis() * 2 * Math.PI / 250));
    }
}
