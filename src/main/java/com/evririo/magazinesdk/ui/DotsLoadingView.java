package com.evririo.magazinesdk.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.evririo.magazinesdk.R;
import com.evririo.magazinesdk.utils.Logger;

import java.util.Random;

/**
 * Three dots drawn in a row whose radius pulses together; each dot gets a random color from the
 * palette.
 */
public class DotsLoadingView extends View implements ValueAnimator.AnimatorUpdateListener {

    final static private String TAG = DotsLoadingView.class.getSimpleName();

    private int[] palette;

    private int[] dotColors = new int[3];

    private float dotRadius;

    public ValueAnimator radiusAnimator;
    private float currentRadius;    // Radius to be drawn

    private Paint dotPaint = new Paint();

    private PointF startPoint = new PointF();
    private PointF drawPoint = new PointF();    // Reusing variable for all the drawings

    private boolean resumeOnAttach;

    public DotsLoadingView(Context context) {
        super(context);
        initialize();
    }

    public DotsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DotsLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        Resources resources = getResources();
        // The palette must be non-empty, otherwise nextInt in randomizeColors throws
        // IllegalArgumentException.
        palette = resources.getIntArray(R.array.mz_sdk_animated_dots_palette);

        randomizeColors();

        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);

        dotRadius = resources.getDimension(R.dimen.mz_sdk_animated_dot_radius);

        // Radius grows from 0 to dotRadius in 500 ms and then shrinks back, repeating forever, so
        // one full pulse takes 1 s.
        radiusAnimator = ValueAnimator.ofFloat(0, dotRadius);
        radiusAnimator.setDuration(500);
        radiusAnimator.addUpdateListener(this);
        radiusAnimator.setRepeatCount(ValueAnimator.INFINITE);
        radiusAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    private void randomizeColors() {
        Random random = new Random();
        for (int i = 0; i < dotColors.length; ++i) {
            // Colors are drawn independently, so two or three dots can share the same color.
            int random_color_index = random.nextInt(palette.length);
            dotColors[i] = palette[random_color_index];
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recompute positions of the dots and draw them
        drawPoint.set(startPoint);
        for (int i = 0; i < dotColors.length; ++i) {
            dotPaint.setColor(dotColors[i]);
            canvas.drawCircle(drawPoint.x, drawPoint.y, currentRadius, dotPaint);
            // Dot centers are 4 radii apart, leaving a gap of two radii between fully grown dots.
            drawPoint.x += dotRadius * 4f;
        }
    }

    /**
     * Unlike setVisibility, this keeps the current colors.
     */
    public final void startAnimation() {
        if (getVisibility() == View.VISIBLE && !radiusAnimator.isRunning()) {
            radiusAnimator.start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        float pointWidth = dotRadius * 2; // Point radius is being modified
        float allPointsWidth = pointWidth * dotColors.length - pointWidth;
        float allPaddingsWidth = dotRadius * 2 * (dotColors.length - 1);
        // Total span is 4r (points) + 4r (gaps) = 8r, so the first dot sits 4r left of center.
        // With r = 10 and width 200, dots are at x = 60, 100 and 140. The width is halved with
        // integer division.
        startPoint.x = (right - left) / 2 - (allPointsWidth + allPaddingsWidth) / 2;
        startPoint.y = (bottom - top) / 2;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            if (!radiusAnimator.isRunning()) {
                // Generating new sequence of colors and starting animation with it
                randomizeColors();
                radiusAnimator.start();
            }
        } else {
            if (radiusAnimator.isRunning()) {
                radiusAnimator.cancel();
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // postInvalidate is used so the redraw request is valid from any thread.
        currentRadius = (float) animation.getAnimatedValue();
        Logger.info(TAG, "onAnimationUpdate: mCurrentRadius=" + currentRadius);
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.info(TAG, "onDetachedFromWindow()");
        resumeOnAttach = radiusAnimator.isRunning();
        radiusAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            startAnimation();
        }
    }
}
