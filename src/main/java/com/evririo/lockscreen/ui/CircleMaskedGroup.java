package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;

import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * The ring's shortcut icons: they are drawn everywhere but inside the ring, so an icon passing
 * behind the ring is hidden by it.
 */
public class CircleMaskedGroup extends ChildContainer {
    private final BaseChild ring;
    private final Path mask = new Path();

    public CircleMaskedGroup(Context ctx, BaseChild parent, int id, BaseChild ring) {
        super(ctx, parent, id);
        this.ring = ring;
    }

    @Override
    public synchronized boolean draw(Canvas canvas) {
        if (ring == null || !ring.isVisible()) {
            return super.draw(canvas);
        }
        mask.reset();
        mask.addCircle(ring.getX(), ring.getY(), Math.min(ring.getWidth(), ring.getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(mask);
        } else {
            canvas.clipPath(mask, Region.Op.DIFFERENCE);
        }
        final boolean animated = super.draw(canvas);
        canvas.restore();
        return animated;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean isAnimated() {
        return false;
    }
}
