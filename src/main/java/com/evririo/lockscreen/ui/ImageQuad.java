/*
 * Draws a bitmap warped onto a four-corner quad whose corners are the inherited
 * topLeftX..bottomLeftY values scaled by the view's width and height. On the first draw with a
 * live bitmap, computeCrop cuts a centred region that matches the quad's aspect ratio, and
 * getRoundedCornerBitmap rounds its corners. The result is cached in croppedBitmap and reused.
 * Each draw maps the crop's corners onto the quad with a perspective matrix, then paints a fill
 * colour beneath and an overlay colour above along mPath.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.evririo.lockscreen.StyleableAttrs;

public class ImageQuad extends QuadShape {

    protected Bitmap mBitmap;
    protected int backgroundFillColor = 0;
    protected int overlayColor = 0;
    protected boolean drawBitmap = true;
    /**
     * Pixel radius used to round the crop. The attribute value is multiplied by screen density, so
     * 4 at density 2 gives 8. A value below 1 skips rounding.
     */
    private int cornerRadius = 7;

    protected Matrix mMatrix = new Matrix();
    private float density;

    protected Paint mPaint;
    protected Path mPath;
    /**
     * Crop of mBitmap built on the first draw that finds it null, then reused by each later draw.
     */
    protected Bitmap croppedBitmap;

    public ImageQuad(Context context) {
        super(context);
    }

    public ImageQuad(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundedQuad);
        // Index 0 of RoundedQuad holds the radius in dp; when the attribute is missing it reads 0,
        // which turns rounding off.
        cornerRadius = (int) (a.getInt(0, 0) * density);
    }

    public ImageQuad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundedQuad);
        cornerRadius = (int) (a.getInt(0, 0) * density);
    }

    public ImageQuad(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundedQuad);
        cornerRadius = (int) (a.getInt(0, 0) * density);
    }

    public void setBitmap(Bitmap b) {
        mBitmap = b;
    }

    public void setBackgroundFillColor(int color) {
        backgroundFillColor = color;
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
    }

    public void setDrawBitmap(boolean draw) {
        drawBitmap = draw;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();

        float[] dst = new float[] {
            topLeftX * width,
            topLeftY * height,
            topRightX * width,
            topRightY * height,
            bottomRightX * width,
            bottomRightY * height,
            bottomLeftX * width,
            bottomLeftY * height };

        // Without a bitmap, or with a recycled one, nothing is painted beyond super.draw.
        if (null != mBitmap && !mBitmap.isRecycled()) {
            if (croppedBitmap == null) {
                computeCrop(dst);
            }
            float[] source = new float[] {
                0,
                0,
                croppedBitmap.getWidth(),
                0,
                croppedBitmap.getWidth(),
                croppedBitmap.getHeight(),
                0,
                croppedBitmap.getHeight() };
            // Four point pairs give a perspective mapping from the crop's rectangle onto the
            // quad's corners.
            mMatrix.setPolyToPoly(source, 0, dst, 0, source.length / 2);

            if ((backgroundFillColor >= 0x1000000) && ((backgroundFillColor & 0xff000000) == 0x00000000))
                ;
            else {
                // mPaint and mPath are built only on first use, so the path keeps the view size
                // from that first paint.
                getReadyForPainting();
                mPaint.setColor(backgroundFillColor);
                canvas.drawPath(mPath, mPaint);
            }

            if (drawBitmap) {
                Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                bitmapPaint.setStrokeWidth(cornerRadius * 2);
                bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
                bitmapPaint.setStrokeCap(Paint.Cap.ROUND);

                canvas.drawBitmap(croppedBitmap, mMatrix, bitmapPaint);
            }

            if ((overlayColor >= 0x1000000) && ((overlayColor & 0xff000000) == 0x00000000))
                ;
            else {
                getReadyForPainting();
                mPaint.setColor(overlayColor);
                canvas.drawPath(mPath, mPaint);
            }
        }
    }

    private void getReadyForPainting() {
        if (mPaint == null) {
            int width = getWidth();
            int height = getHeight();
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPath = new Path();
            mPath.moveTo(topLeftX * width, topLeftY * height);
            mPath.lineTo(topRightX * width, topRightY * height);
            mPath.lineTo(bottomRightX * width, bottomRightY * height);
            mPath.lineTo(bottomLeftX * width, bottomLeftY * height);
            mPath.close();
        }
    }

    private void computeCrop(float[] dst) {
        float tlx = dst[0];
        float tly = dst[1];
        float trx = dst[2];
        float trY = dst[3];
        float brx = dst[4];
        float bry = dst[5];
        float blx = dst[6];
        float blY = dst[7];

        // xMax is the widest span from a left corner to a right corner and yMax the tallest span
        // from a top corner to a bottom one; their ratio is the aspect the crop must match.
        float xMax = Math.max(Math.max(trx - tlx, trx - blx), Math.max(brx - tlx, brx - blx));
        float yMax = Math.max(Math.max(blY - tly, blY - trY), Math.max(bry - tly, bry - trY));
        float rWidth = mBitmap.getWidth();
        float rHeight = mBitmap.getHeight();
        float rtio = xMax / yMax;
        // A bitmap wider than the quad keeps its full height and loses equal strips at the sides;
        // 1000x500 into a 300x300 quad gives ratio 1, so a 500 px width starting at x 250.
        // Otherwise the full width is kept and a centred band of height width/ratio is cut.
        if ((rWidth / rHeight) > rtio) {
            float newWidht = ((rHeight * rtio));
            float newX = (rWidth - newWidht) / 2.0f;
            croppedBitmap = Bitmap.createBitmap(mBitmap, (int) (newX), 0, (int) (newWidht), (int) (rHeight));
        } else {
            float newHeight = ((rWidth / rtio));
            float newY = (rHeight - newHeight) / 2.0f;
            croppedBitmap = Bitmap.createBitmap(mBitmap, 0, (int) (newY), (int) (rWidth), (int) (newHeight));
        }

        getRoundedCornerBitmap();
    }

    /**
     * Copies the crop into a new ARGB bitmap through a rounded-rectangle mask. The anti-aliased
     * rounded rectangle is drawn first, then SRC_IN keeps bitmap pixels only where that shape is
     * opaque, so the corners stay transparent.
     */
    private void getRoundedCornerBitmap() {
        Canvas canvas;
        if (cornerRadius >= 1) {
            Bitmap output = Bitmap.createBitmap(croppedBitmap.getWidth(),
                croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = cornerRadius;

            paint.setAntiAlias(true);
            // Starts the output fully transparent so that everything outside the rounded shape
            // stays empty.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(croppedBitmap, rect, rect, paint);

            // The unrounded crop is no longer needed once copied, so it is recycled unless it is
            // the caller's own bitmap.
            if (croppedBitmap != mBitmap) {
                croppedBitmap.recycle();
            }

            croppedBitmap = output;
        }
    }
}
