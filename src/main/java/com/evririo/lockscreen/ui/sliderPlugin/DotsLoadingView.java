/*
 * Draws three filled dots in a row, centered in the view, whose shared radius pulses between zero
 * and a resource-defined maximum. A repeating, reversing ValueAnimator writes each animated radius
 * into currentValue through onAnimationUpdate, and onDraw reads it; onLayout fixes the row's
 * starting point. The animator starts when the view is attached or becomes visible and is
 * cancelled when the view is hidden or detached; each restart from visibility first picks fresh
 * colors from a palette.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.evririo.angrybirdsstart.R;

import java.util.Random;

public class DotsLoadingView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = DotsLoadingView.class.getSimpleName();

    private int[] palette;
    /**
     * Holds one color per dot; its length sets how many dots are drawn and enters the centering
     * arithmetic in onLayout.
     */
    private int[] dotColors = new int[3];
    private Paint mPaint;
    private PointF origin;
    private ValueAnimator mValueAnimator;
    private float dotRadius;
    private PointF drawPosition = new PointF();
    private float currentValue;

    public DotsLoadingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DotsLoadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotsLoadingView(final Context context) {
        super(context);
        init();
    }

    private void init() {
        origin = new PointF();
        mPaint = new Paint();
        Resources resources = getResources();
        palette = resources.getIntArray(R.array.mz_sdk_animated_dots_palette);
        randomizeColors();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        dotRadius = resources.getDimension(R.dimen.mz_sdk_animated_dot_radius);
        // The radius grows from 0 to the full dotRadius over 500 ms, then shrinks back, forever.
        mValueAnimator = ValueAnimator.ofFloat(0, dotRadius);
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(this);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Setting a listener makes the view clickable, so it takes touches rather than passing
        // them to views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
    }

    private void randomizeColors() {
        Random random = new Random();
        for (int i = 0; i < dotColors.length; i++) {
            // Picks with repetition, so two dots can share a color; an empty palette makes nextInt
            // throw.
            int randomIndex = random.nextInt(palette.length);
            int color = palette[randomIndex];
            dotColors[i] = color;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        drawPosition.set(origin);
        for (int i = 0; i < dotColors.length; i++) {
            mPaint.setColor(dotColors[i]);
            canvas.drawCircle(drawPosition.x, drawPosition.y, currentValue, mPaint);
            // Centers sit four radii apart, which leaves a gap of two radii between full-size
            // dots.
            drawPosition.x += dotRadius*4;
        }
    }

    public void stopAnimation() {
        mValueAnimator.cancel();
    }

    public DotsLoadingView startAnimation() {
        // Starts only when the view is visible and the animator is idle, so repeated calls don't
        // restart the pulse; returns this for chaining.
        if (getVisibility() == VISIBLE && !mValueAnimator.isRunning()) {
            mValueAnimator.start();
        }
        return this;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        // With three dots totalWidth is 4r + 4r = 8r, the distance from the first center to the
        // last, so subtracting half of it puts the middle dot at the view's center.
        float groupedCircleWidth = dotColors.length * (dotRadius * 2) - dotRadius * 2;
        float spaceBetweenCirclesWidth = (dotColors.length - 1) * (dotRadius * 2);
        float totalWidth = groupedCircleWidth+spaceBetweenCirclesWidth;
        origin.x = (r - l) / 2 - (totalWidth / 2.f);
        origin.y = (b - t) / 2;

    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The animator is null until init runs, so a call that arrives before then is ignored.
        if (mValueAnimator != null) {
            if (visibility == VISIBLE) {
                if (!mValueAnimator.isRunning()){
                    randomizeColors();
                    mValueAnimator.start();
                }
            } else {
                mValueAnimator.cancel();
            }
        }
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        currentValue = (float) animation.getAnimatedValue();
        // postInvalidate schedules onDraw, so each animation frame redraws the dots with the new
        // radius.
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        mValueAnimator.cancel();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }
}
