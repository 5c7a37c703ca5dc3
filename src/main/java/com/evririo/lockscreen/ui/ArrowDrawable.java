package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.animation.ArrowOpacityAnimation;

/**
 * The running arrows of ArrowIndicatorView as a Drawable, for an ImageView hint.
 */
public class ArrowDrawable extends Drawable {
    private static final int COUNT = 6;

    private final ArrowOpacityAnimation arrowAnimation;
    private final Drawable arrowDrawable;
    private final int arrowWidth;
    private int alpha = 255;

    public ArrowDrawable(Context context, ArrowOpacityAnimation.Direction direction) {
        arrowDrawable = context.getResources().getDrawable(direction == ArrowOpacityAnimation.Direction.LEFT
                ? R.drawable.icon_loading_arrow : R.drawable.icon_loading_arrow_right);
        arrowWidth = arrowDrawable.getIntrinsicWidth();
        arrowDrawable.setBounds(0, 0, arrowWidth, arrowDrawable.getIntrinsicHeight());
        arrowAnimation = new ArrowOpacityAnimation(direction);
        arrowAnimation.setCount(COUNT);
    }

    @Override
    public int getIntrinsicWidth() {
        return arrowWidth * (COUNT + 2);
    }

    @Override
    public int getIntrinsicHeight() {
        return arrowDrawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isAnimated()) {
            return;
        }
        arrowAnimation.update();
        canvas.save();
        canvas.translate(getBounds().left + arrowWidth, getBounds().top);
        for (int i = 0; i < COUNT; i++) {
            arrowDrawable.setAlpha((int) (alpha * arrowAnimation.getOpacity(i)));
            arrowDrawable.draw(canvas);
            canvas.translate(arrowWidth, 0);
        }
        canvas.restore();
        // Keep the frames coming while the arrows run.
        invalidateSelf();
    }

    public boolean isAnimated() {
        return arrowAnimation.isRunning();
    }

    public void startAnimation() {
        arrowAnimation.setState(ArrowOpacityAnimation.State.RunAnimation);
        invalidateSelf();
    }

    public void stopAnimation() {
        arrowAnimation.setState(ArrowOpacityAnimation.State.Invisible);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arrowDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
