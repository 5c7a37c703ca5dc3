/*
 * Renders an image, scaled to cover the view and clipped to a rounded quad, into an offscreen
 * maskBitmap that onDraw copies to the screen. init2 reads the corner radius and overlay colour.
 * onLayout, once the view has a size, rebuilds the quad path and re-renders, and setImage
 * re-renders when a different image arrives on a sized view. renderMask and onDraw synchronize on
 * the view, so a draw never reads maskBitmap while it is being rebuilt; before the first render,
 * onDraw draws nothing.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.evririo.lockscreen.StyleableAttrs;

public class ImageQuadProper extends QuadShape {
    private Bitmap image;
    private Bitmap maskBitmap;
    private int overlayColor;
    private float density = 1;
    private int cornerRadius = 0;

    private Path clipPath = new Path();
    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint();

    public ImageQuadProper(final Context context) {
        super(context);

        init2(context, null);
    }

    public ImageQuadProper(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        init2(context, attrs);
    }

    public ImageQuadProper(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle, 0);

        init2(context, attrs);
    }

    public ImageQuadProper(final Context context,
            final AttributeSet attrs,
            final int defStyle,
            final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init2(context, attrs);
    }

    private void init2(final Context context, final AttributeSet attrs) {
        Resources r = getResources();
        density = r.getDisplayMetrics().density;
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundedQuad);
            // The radius is in dp and scaled to pixels. The overlay falls back to half-alpha black
            // when attributes exist but omit index 1; without attributes both stay 0.
            cornerRadius = (int) (a.getInt(0, 0) * density);
            overlayColor = a.getInt(1, 0x80000000);
            a.recycle();
        }

        // The view may have no size yet, so onLayout rebuilds the path once width and height are
        // known.
        buildClipPath();

        mPaint.setAntiAlias(true);
    }

    public void setImage(final Bitmap image) {
        final Bitmap oldImage = this.image;
        this.image = image;
        // Only re-render when the image changed and the view has a size
        if ((this.image != oldImage) && (getWidth() > 0 && getHeight() > 0)) {
            renderMask();
        }
    }

    private synchronized void renderMask() {
        float absoluteTranslateX = 0;
        float absoluteTranslateY = 0;
        final float absoluteWidth = getWidth();
        final float absoluteHeight = getHeight();

        // Recreate the bitmap only if its size has changed
        if (maskBitmap != null && maskBitmap.getWidth() == absoluteWidth
            && maskBitmap.getHeight() == absoluteHeight) {

            maskBitmap.eraseColor(0);
        } else {
            // When the size has changed, the old bitmap is freed before one is made at the current
            // view size.
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }
            maskBitmap = Bitmap.createBitmap(
                (int) absoluteWidth,
                (int) absoluteHeight,
                Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(maskBitmap);

        final Paint wholeRoundPaint = new Paint();
        wholeRoundPaint.setAntiAlias(true);
        // A stroke twice the radius wide with round joins widens the filled path by cornerRadius
        // on every side, which rounds its corners.
        wholeRoundPaint.setStrokeWidth(cornerRadius * 2);
        wholeRoundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wholeRoundPaint.setStrokeJoin(Paint.Join.ROUND);
        wholeRoundPaint.setStrokeCap(Paint.Cap.ROUND);

        // Draw only the quad
        if (image == null) {
            // With no image, the mask is only the quad filled with the overlay colour.
            wholeRoundPaint.setColor(overlayColor);
            canvas.drawPath(clipPath, wholeRoundPaint);
        } else {

            final int imageWidth = image.getWidth();
            final int imageHeight = image.getHeight();
            final float scaleFactor;

            // scale to cover ratio:
            // if the image is wider than the target area
            // we must scale to the height of the target
            if (imageWidth * absoluteHeight > imageHeight * absoluteWidth) {
                // A 400x200 image in a 100x100 view has 40000 > 20000, so the scale is 0.5, the
                // scaled width 200 and the x translation -50, which trims equal overflow from both
                // sides.
                scaleFactor = absoluteHeight / imageHeight;
                absoluteTranslateX = (absoluteWidth - (imageWidth * scaleFactor))
                    * 0.5f;
            } else {
                scaleFactor = absoluteWidth / imageWidth;
                absoluteTranslateY = (absoluteHeight - (imageHeight * scaleFactor))
                    * 0.5f;
            }
            mMatrix.setScale(scaleFactor, scaleFactor);
            mMatrix.postTranslate(
                Math.round(absoluteTranslateX),
                Math.round(absoluteTranslateY));
            // Draw the filled quad
            wholeRoundPaint.setColor(0xFF000000);
            canvas.drawPath(clipPath, wholeRoundPaint);

            // Use the quad as a mask for the image
            wholeRoundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps only the image pixels that fall on the opaque quad. The overlay then
            // uses SRC_ATOP, so it tints only those pixels and leaves the outside transparent.
            canvas.drawBitmap(image, mMatrix, wholeRoundPaint);
            canvas.drawColor(overlayColor, PorterDuff.Mode.SRC_ATOP);
        }

        // Remove the reference to "maskBitmap" from the Canvas.
        canvas.setBitmap(null);
    }

    /**
     * Insets the quad by cornerRadius on each side so the round stroke stays inside the view; at
     * 200x100 with radius 10, corner (0,0) maps to (10,10) and (1,1) maps to (190,90).
     */
    private Path buildClipPath() {

        final int absoluteHeight = getHeight() - (2 * cornerRadius);
        final int absoluteWidth = getWidth() - (2 * cornerRadius);

        final Path path = clipPath;
        path.reset();
        path.moveTo(cornerRadius + (absoluteWidth * topLeftX), cornerRadius + (absoluteHeight * topLeftY));
        path.lineTo(cornerRadius + (absoluteWidth * topRightX), cornerRadius + (absoluteHeight * topRightY));
        path.lineTo(cornerRadius + (absoluteWidth * bottomRightX), cornerRadius + (absoluteHeight * bottomRightY));
        path.lineTo(cornerRadius + (absoluteWidth * bottomLeftX), cornerRadius + (absoluteHeight * bottomLeftY));
        path.close();

        return clipPath;
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        if (maskBitmap != null) {
        canvas.drawBitmap(maskBitmap, 0, 0, mPaint);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bitmap.createBitmap rejects a zero dimension, so both the path rebuild and the render
        // wait for a positive size.
        if ((getWidth() > 0) && (getHeight() > 0)) {
            buildClipPath();
            renderMask();
        }
    }
}
