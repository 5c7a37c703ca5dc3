/*
 * Custom view that draws a filled, shadowed arrow tab as a closed path built from 12 points, and
 * animates it between a closed and an open shape. The constructor computes the point sets in
 * pixels, copies the closed set into currentPoints and builds the path. morphTo and the nested
 * ShapeMorphListener then rewrite currentPoints in place and rebuild the path each frame. Separate
 * listeners change paint alpha and horizontal scale, and onDraw applies scale, gravity rotation
 * and vertical centring before drawing; all of this state lives in fields shared with those
 * listeners.
 */
package com.evririo.magazinesdk.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

import com.evririo.magazinesdk.R;
import com.evririo.magazinesdk.utils.NotificationImageLoader;

import java.util.Arrays;

public final class ArrowView extends View {

    /**
     * Enumeration of the gravities that the arrow can be rendered at.
     */
    public enum Gravity {
        /**
         * Render the arrow to the left of the drawable bounds.
         */
        LEFT(0),
        /**
         * Render the arrow to the right of the drawable bounds.
         */
        RIGHT(180);

        /**
         * Rotation in degrees applied around the view centre in onDraw: 0 leaves the shape along
         * the left edge where its points start, and 180 turns it half a turn so it sits against
         * the right edge.
         */
        int mCanvasAngle;

        Gravity(int canvasAngle) {
            mCanvasAngle = canvasAngle;
        }

    }

    /**
     * Each shape holds 24 floats, 12 x,y pairs in pixels. updatePath draws pairs 0 to 10. The last
     * pair is not drawn and holds the shape's width and height; onDraw reads the height at index
     * 23. ShapeMorphListener walks all indices, so every set must keep this length.
     */
    public float[] closedPoints;
    public float[] openLeftPoints;
    public float[] openRightPoints;
    /**
     * Working copy that animations mutate in place; it must stay a separate array from the shape
     * sets, because morphing writes into it every frame.
     */
    public float[] currentPoints;

    private Path path = new Path();

    /**
     * Replaced on each morphTo call and by ArrowCloseOnEndListener; morphTo cancels a running one
     * first, so two morphs never write currentPoints together from that path.
     */
    public ValueAnimator morphAnimator;
    public ValueAnimator reverseAnimator;
    public ValueAnimator idleAnimator;

    public Gravity gravity = Gravity.RIGHT;
    /**
     * Angle actually used when drawing; during a flip it can lag gravity until
     * ArrowFlipUpdateListener copies it at the midpoint.
     */
    int canvasAngle = gravity.mCanvasAngle;
    /**
     * Horizontal scale about the view centre, 1 when idle, written each frame by
     * ArrowFlipUpdateListener.
     */
    float scaleX = 1;

    /**
     * Shared by morphTo, which sets alpha 178 when opening and 216 when closing, and by
     * ArrowAlphaUpdateListener, which overwrites it each frame; the last writer wins.
     */
    public Paint paint = new Paint();
    private float shadowRadius;

    public ArrowView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mz_sdk_shortcut_bg_color));
        paint.setAlpha(216);
        // Blur radius of 2.5 dp; the shadow is drawn in black with no offset, so it surrounds the
        // shape evenly.
        shadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics());
        paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        // Closed shape: a thin strip 4.67 dp wide and 80 dp tall with a small bulge at mid-height,
        // starting and ending on the left edge at x = 0.
        closedPoints = new float[]{
                0.000f, 0.000f,
                dpToPx(0.330f), 0.000f,
                dpToPx(2.000f), 0.000f,
                dpToPx(2.130f), dpToPx(1.670f),
                dpToPx(4.530f), dpToPx(38.330f),
                dpToPx(4.670f), dpToPx(40.000f),
                dpToPx(4.530f), dpToPx(41.670f),
                dpToPx(2.130f), dpToPx(78.330f),
                dpToPx(2.000f), dpToPx(80.000f),
                dpToPx(0.330f), dpToPx(80.000f),
                0.000f, dpToPx(80.000f),
                dpToPx(4.670f), dpToPx(80.000f)
        };

        // Open shapes are 40 dp tall. On API 23 and 24 their width depends on the permission
        // check: with the permission, and on every other API level, the wider sets are used (22.33
        // dp left, 38 dp right); without it, narrow sets of 8.165 dp and 9 dp are used.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            if (NotificationImageLoader.hasPermission(getContext(), "android.packageinstaller.permission.TRACK_PERMISSION_DIALOG_VISIBILITY")) {
                openLeftPoints = new float[]{
                        0.000f, 0.000f,
                        dpToPx(9.670f), 0.000f,
                        dpToPx(13.000f), 0.000f,
                        dpToPx(14.400f), dpToPx(3.000f),
                        dpToPx(20.930f), dpToPx(17.000f),
                        dpToPx(22.330f), dpToPx(20.000f),
                        dpToPx(20.930f), dpToPx(23.000f),
                        dpToPx(14.400f), dpToPx(37.000f),
                        dpToPx(13.000f), dpToPx(40.000f),
                        dpToPx(9.670f), dpToPx(40.000f),
                        0.000f, dpToPx(40.000f),
                        dpToPx(22.330f), dpToPx(40.000f)
                };

                openRightPoints = new float[]{
                        0.000f, 0.000f,
                        dpToPx(25.330f), 0.000f,
                        dpToPx(28.670f), 0.000f,
                        dpToPx(30.070f), dpToPx(3.000f),
                        dpToPx(36.600f), dpToPx(17.000f),
                        dpToPx(38.000f), dpToPx(20.000f),
                        dpToPx(36.600f), dpToPx(23.000f),
                        dpToPx(30.070f), dpToPx(37.000f),
                        dpToPx(28.670f), dpToPx(40.000f),
                        dpToPx(25.330f), dpToPx(40.000f),
                        0.000f, dpToPx(40.000f),
                        dpToPx(38.000f), dpToPx(40.000f)
                };

            } else {
                openLeftPoints = new float[]{
                        0.000f, 0.000f,
                        dpToPx(1.835f), 0.000f,
                        dpToPx(3.500f), 0.000f,
                        dpToPx(4.200f), dpToPx(3.000f),
                        dpToPx(7.465f), dpToPx(17.000f),
                        dpToPx(8.165f), dpToPx(20.000f),
                        dpToPx(7.465f), dpToPx(23.000f),
                        dpToPx(4.200f), dpToPx(37.000f),
                        dpToPx(3.500f), dpToPx(40.000f),
                        dpToPx(1.835f), dpToPx(40.000f),
                        0.000f, dpToPx(40.000f),
                        dpToPx(8.165f), dpToPx(40.000f)
                };

                openRightPoints = new float[]{
                        0.000f, 0.000f,
                        dpToPx(2.665f), 0.000f,
                        dpToPx(4.335f), 0.000f,
                        dpToPx(5.035f), dpToPx(3.000f),
                        dpToPx(8.300f), dpToPx(17.000f),
                        dpToPx(9f), dpToPx(20.000f),
                        dpToPx(8.300f), dpToPx(23.000f),
                        dpToPx(5.035f), dpToPx(37.000f),
                        dpToPx(4.335f), dpToPx(40.000f),
                        dpToPx(2.665f), dpToPx(40.000f),
                        0.000f, dpToPx(40.000f),
                        dpToPx(9f), dpToPx(40.000f)
                };
            }
        } else {
            openLeftPoints = new float[]{
                    0.000f, 0.000f,
                    dpToPx(9.670f), 0.000f,
                    dpToPx(13.000f), 0.000f,
                    dpToPx(14.400f), dpToPx(3.000f),
                    dpToPx(20.930f), dpToPx(17.000f),
                    dpToPx(22.330f), dpToPx(20.000f),
                    dpToPx(20.930f), dpToPx(23.000f),
                    dpToPx(14.400f), dpToPx(37.000f),
                    dpToPx(13.000f), dpToPx(40.000f),
                    dpToPx(9.670f), dpToPx(40.000f),
                    0.000f, dpToPx(40.000f),
                    dpToPx(22.330f), dpToPx(40.000f)
            };

            openRightPoints = new float[]{
                    0.000f, 0.000f,
                    dpToPx(25.330f), 0.000f,
                    dpToPx(28.670f), 0.000f,
                    dpToPx(30.070f), dpToPx(3.000f),
                    dpToPx(36.600f), dpToPx(17.000f),
                    dpToPx(38.000f), dpToPx(20.000f),
                    dpToPx(36.600f), dpToPx(23.000f),
                    dpToPx(30.070f), dpToPx(37.000f),
                    dpToPx(28.670f), dpToPx(40.000f),
                    dpToPx(25.330f), dpToPx(40.000f),
                    0.000f, dpToPx(40.000f),
                    dpToPx(38.000f), dpToPx(40.000f)
            };

        }


        // A copy rather than an alias, so morphing never overwrites closedPoints; updatePath then
        // builds the initial path from it.
        currentPoints = Arrays.copyOf(closedPoints, closedPoints.length);
        updatePath();
    }

    /**
     * Converts density-independent pixels with the display metrics; for example, 80 dp on a screen
     * with density 2.0 gives 160 px.
     */
    private float dpToPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    @Override
    protected final void onDraw(Canvas canvas) {

        // The sizes are divided as ints and only then widened to float, so an odd size rounds down
        // by half a pixel.
        final float centerX = getWidth() / 2;
        final float centerY = getHeight() / 2;
        // The order matters: scale and rotation pivot on the view centre, and the translate then
        // shifts the path only vertically in its own rotated coordinates.
        canvas.scale(scaleX, 1, centerX, centerY);
        canvas.rotate(canvasAngle, centerX, centerY);
        // Centres the shape vertically from its own height at index 23; for example, a 100 px tall
        // view with an 80 px shape shifts it down 10 px.
        final float shiftY = (getHeight() - currentPoints[23]) / 2f;
        canvas.translate(0, shiftY);
        canvas.drawPath(path, paint);

    }

    /**
     * Morphs currentPoints between two shapes while its animator runs from 1 to 0. It applies the
     * change since the previous frame rather than absolute values, so over the whole run each
     * point moves by exactly toPoints minus fromPoints. It therefore arrives on toPoints only when
     * currentPoints started equal to fromPoints.
     */
    public final class ShapeMorphListener implements ValueAnimator.AnimatorUpdateListener {
        private float[] fromPoints;
        private float[] toPoints;
        /**
         * Starts at 1 to match the animator's first value, so the first frame's delta is measured
         * from the start shape.
         */
        private float lastFraction = 1.0f;

        public ShapeMorphListener(float[] fromPoints, float[] toPoints) {
            this.fromPoints = fromPoints;
            this.toPoints = toPoints;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            float newFraction = (Float) animation.getAnimatedValue();
            for (int i = 0; i < currentPoints.length; i++) {
                // For example, with from 10, to 30 and the fraction going from 1 to 0.5, the point
                // moves by -(10 - 30) × 0.5 = +10, reaching 20; a later frame at 0 adds the
                // remaining 10.
                currentPoints[i] = currentPoints[i] - (fromPoints[i] - toPoints[i]) * (lastFraction - newFraction);

            }
            lastFraction = newFraction;
            updatePath();
        }
    }

    /**
     * Switches to the open-right or the closed shape over 300 ms. Cancelling a running morph
     * leaves currentPoints part way, and snapshotting them as the start shape lets the new morph
     * continue from there without a jump.
     */
    public final void morphTo(boolean open) {
        if (morphAnimator != null && morphAnimator.isRunning())
            morphAnimator.cancel();

        morphAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        morphAnimator.setDuration(300);

        float[] beforeEventPoints = Arrays.copyOf(currentPoints, currentPoints.length);
        float[] endPoints;

        if (open) {
            endPoints = openRightPoints;
            // Alpha is not animated here but changes at once: 178 while open, and 216 while
            // closed, the same value the constructor starts with.
            paint.setAlpha(178);
        } else {
            endPoints = closedPoints;
            paint.setAlpha(216);
        }

        morphAnimator.addUpdateListener(new ShapeMorphListener(beforeEventPoints, endPoints));
        morphAnimator.start();
    }

    /**
     * Applies the rotation immediately with no flip; ArrowFlipUpdateListener is the animated path.
     */
    public final void setGravity(Gravity gravity) {
        this.gravity = gravity;
        this.canvasAngle = this.gravity.mCanvasAngle;
    }

    public final Gravity getGravity() {
        return gravity;
    }

    /**
     * Rebuilds the outline from currentPoints. Pairs 2, 5 and 8 are quadratic control points
     * rounding the top corner, the tip and the bottom corner; the others are line ends, and the
     * final lineTo closes back to pair 0. It ends with invalidate, so any change to currentPoints
     * needs this call to become visible.
     */
    public final void updatePath() {
        this.path.reset();

        this.path.moveTo(currentPoints[0], currentPoints[1]);
        this.path.lineTo(currentPoints[2], currentPoints[3]);
        this.path.quadTo(currentPoints[4], currentPoints[5], currentPoints[6], currentPoints[7]);
        this.path.lineTo(currentPoints[8], currentPoints[9]);
        this.path.quadTo(currentPoints[10], currentPoints[11], currentPoints[12], currentPoints[13]);
        this.path.lineTo(currentPoints[14], currentPoints[15]);
        this.path.quadTo(currentPoints[16], currentPoints[17], currentPoints[18], currentPoints[19]);
        this.path.lineTo(currentPoints[20], currentPoints[21]);
        this.path.lineTo(currentPoints[0], currentPoints[1]);
        invalidate();
    }
}
