/*
 * An ImageView that shows a spinning loading icon in place of its image until a real image
 * arrives. Setting a drawable or bitmap hides the icon and stops the spin, while setting a
 * resource id or calling setLoading(true) shows the icon and restarts it. onLayout sizes and
 * centers the icon, and onDraw rotates it about its center and asks for another frame while the
 * tween runs. Redraws go through the shared surface singleton until the view is attached to a
 * window, and through postInvalidate after that.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.animation.Tween;

public class AnimatedImageView extends ImageView implements Tween.TweenListener {
    private BitmapDrawable loadingDrawable;
    private Tween          rotationAnimator = new Tween(500L, new LinearInterpolator());
    private boolean        showLoadingIcon  = true;
    /**
     * Stays true until onAttachedToWindow runs, and decides which path invalidateView uses.
     */
    private boolean        notAttached      = true;

    private float  scaleFactor      = 1.0f;
    /**
     * 0 leaves the measured size alone, 1 squares the view to its measured width, and any other
     * value squares it to its measured height.
     */
    private int    squareType       = 0;
    private int    marginBottom     = 0;

    private boolean layoutEnabled   = true;

    public AnimatedImageView(Context context) {
        super(context);
        initialize();
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize() {
        // The cast needs this resource to resolve to a bitmap drawable, or construction throws
        // ClassCastException.
        loadingDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.start_loading_icon);
        rotationAnimator.setRepeat(true);
        rotationAnimator.setListener(this);
        // The range 20..380 spans exactly 360, so the tween value used as the angle in onDraw
        // makes one full turn every 500 ms, and setRepeat keeps it looping.
        rotationAnimator.setRange(20, 380);
        rotationAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = loadingDrawable.getIntrinsicWidth();
        int h = loadingDrawable.getIntrinsicHeight();
        // The icon is shrunk only when it is wider than half the view, or else taller than half of
        // it. For example, a 100 px wide view and an 80 px icon give factor 50/80 = 0.625.
        if ((right - left) / 2 < w) {
            float factor = (float)(right - left) / 2 / w;
            w = (int)(w*factor);
            h = (int)(h*factor);
        } else if ((bottom - top) / 2 < h) {
            float factor = (float)(bottom - top) / 2 / h;
            w = (int)(w*factor);
            h = (int)(h*factor);
        }
        // scaleFactor then scales the icon and the bounds center it. For example, a 200 px wide
        // view with w = 50 and scale 1 gives a shift of 75, so the icon spans x 75..125.
        int horizontalShift = (int) ((right - left - w*scaleFactor) / 2);
        int verticalShift = (int) ((bottom - top - h*scaleFactor) / 2);
        loadingDrawable.setBounds(horizontalShift, verticalShift, (int)(horizontalShift + w*scaleFactor), (int)(verticalShift + h*scaleFactor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showLoadingIcon) {
            super.onDraw(canvas);
        } else {
            canvas.save();
            // Lifts the centered icon by marginBottom pixels.
            canvas.translate(0, -marginBottom);
            if (rotationAnimator.isRunning()) {
                int value = rotationAnimator.getValue();
                Rect bounds = loadingDrawable.getBounds();
                canvas.rotate(value, bounds.centerX(), bounds.centerY());

                // Asks for the next frame while the tween runs, so the spin keeps going on its own
                // and stops asking once the tween stops.
                invalidateView();
            }
            loadingDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void invalidateView() {
        if (notAttached) {
            SurfaceView.getInstance().invalidateView();
        } else {
            postInvalidate();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        showLoadingIcon = true;
        // The superclass constructor can call these overrides before this class's field
        // initializers run, while rotationAnimator is still null.
        if (rotationAnimator != null && ! rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
        invalidateView();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A real image replaces the icon: onDraw falls back to normal ImageView drawing.
        showLoadingIcon = false;
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.stop();
        }
        invalidateView();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        showLoadingIcon = false;
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.stop();
        }
        invalidateView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Only this view's own visibility change restarts the spin, and only while the icon is
        // shown. Changes coming from ancestors are just passed on.
        if (changedView == this) {
            if (showLoadingIcon && rotationAnimator != null && !rotationAnimator.isRunning()) {
                rotationAnimator.start();
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        notAttached = false;
        super.onAttachedToWindow();
    }

    /**
     * Tween callbacks are unused, because the spin is driven by polling the tween in onDraw.
     */
    @Override
    public void onStart(Tween tween) {
    }

    @Override
    public void onRepeat(Tween tween) {
    }

    @Override
    public void onEnd(Tween tween) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // If the superclass measures 0 by 0, the icon's intrinsic size is used instead.
        if (getMeasuredHeight() + getMeasuredWidth() <= 0) {
            setMeasuredDimension(loadingDrawable.getIntrinsicWidth(), loadingDrawable.getIntrinsicHeight());
        }
        // 1 - square by width, any other non-zero value - square by height
        if (getSquareType() != 0) {
            int dimension;
            if (getSquareType() == 1)
                dimension = getMeasuredWidth();
            else
                dimension = getMeasuredHeight();
            // For example, 300×200 becomes 300×300 with squareType 1 and 200×200 with squareType
            // 2.
            setMeasuredDimension(dimension, dimension);
        }
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Set the scale factor of the view
     * @param scaleFactor scale factor
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int getSquareType() {
        return squareType;
    }

    /**
     * Set the way the view is made square
     * @param squareType 0 - not square, 1 - by measured width, other values - by measured height
     */
    public void setSquareType(int squareType) {
        this.squareType = squareType;
    }

    /**
     * Set the bottom margin of the loading icon
     * @param marginBottom margin value
     */
    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    /**
     * Switches between the rotating loading icon and the set image.
     * @param value {@code true} to show the loading icon
     */
    public void setLoading(boolean value) {
        // Only the flag and the tween change here. Unlike the setImage methods, no redraw is
        // requested.
        showLoadingIcon = value;
        if(showLoadingIcon) {
            if (rotationAnimator != null && !rotationAnimator.isRunning()) {
                rotationAnimator.start();
            }
        } else if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.stop();
        }

    }

    @Override
    public void requestLayout() {
        // While layoutEnabled is false, layout requests from image changes are dropped.
        if (layoutEnabled) {
            super.requestLayout();
        }
    }
}
