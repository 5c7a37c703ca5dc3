package com.evririo.lockscreen.widgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Drawable that renders a {@link Picture} into a bitmap sized to its bounds,
 * so the picture can be resized, faded and/or made translucent.
 * 
 * This class is thread safe with respect to any number of threads doing
 * {@link #setPicture(Picture)} or using this object in a UI thread like
 * {@link #draw(Canvas)}, {@link #getOpacity()}, {@link #setAlpha(int)} and
 * {@link #setColorFilter(ColorFilter)}. Note that the last 2 methods delegate to
 * {@link Paint#setAlpha(int)} and {@link Paint#setColorFilter(ColorFilter)}. 
 */
public class TranslucentPictureDrawable extends Drawable {
	/**
	 * Null whenever the bounds have zero width or height. draw then paints nothing.
	 */
	private Bitmap mBitmap;
	private Picture mPicture;
	private RectF mTmpSrcRect = new RectF();
	private RectF mTmpDstRect = new RectF();
	private Matrix mTmpMatrix = new Matrix();
	
	// mPaint is thread-safe when using only Paint#set* or Paint#get* methods.
	private Paint mPaint = new Paint();
	private DisplayMetrics mDisplayMetrics; 
	
	/**
	 * With null resources, default display metrics supply the bitmap density.
	 */
	public TranslucentPictureDrawable(Resources res, Picture picture) {
		if (res != null) {
			mDisplayMetrics = res.getDisplayMetrics();
		} else {
			mDisplayMetrics = new DisplayMetrics();
			mDisplayMetrics.setToDefaults();
		}
		if (picture != null) {
			setPicture(picture);
		}
	}
	
	public synchronized void setPicture(Picture picture) {
		// Passing the same instance again does not re-render the bitmap.
		if (picture != mPicture) {
			mPicture = picture;
			updateBitmap();
		}
	}

	private synchronized void updateBitmap() {
		if (mBitmap != null) {
			// Cleared first, so a null picture leaves a fully transparent bitmap instead of the
			// old image.
			mBitmap.eraseColor(Color.TRANSPARENT);
			if (mPicture != null) {
				Canvas canvas = new Canvas(mBitmap);
				mTmpSrcRect.set(0, 0, mPicture.getWidth(), mPicture.getHeight());
				mTmpDstRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
				// CENTER keeps the aspect ratio. A 100x50 picture in a 200x200 bitmap is scaled by
				// 2 to 200x100 and offset 50 px down.
				mTmpMatrix.setRectToRect(mTmpSrcRect, mTmpDstRect, Matrix.ScaleToFit.CENTER);
				canvas.concat(mTmpMatrix);
				mPicture.draw(canvas);
			}
		}
	}
	
	@Override
	protected synchronized void onBoundsChange(Rect bounds) {
		// A new bitmap exactly the size of the bounds is made on every bounds change. The old one
		// is recycled first.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		if (bounds.width() > 0 && bounds.height() > 0) {
			mBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			mBitmap.setDensity(mDisplayMetrics.densityDpi);
			updateBitmap();
		} else {
			mBitmap = null;
		}
	}

    @Override 
    public synchronized void draw(Canvas canvas) {
    	if (mBitmap != null) {
    		canvas.save();
    		Rect bounds = getBounds();
    		// The bitmap holds only the bounds area, so it is drawn from the bounds origin.
    		canvas.translate(bounds.left, bounds.top);
    		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    		canvas.restore();
    	}
	}

    /**
     * Uses {@link Paint#setAlpha(int)} so thread-safe.
     */
	@Override
	public synchronized void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

    /**
     * Uses {@link Paint#setColorFilter(ColorFilter)} so thread-safe.
     */
	@Override
	public synchronized void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}
	
    /**
     * Uses {@link Paint#getAlpha()} so thread-safe.
     */
	@Override
	public int getOpacity() {
		return mPaint.getAlpha();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Frees the bitmap pixels if the drawable is collected while still holding one.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

    /**
     * Uses {@link Picture#getHeight()} so thread-safe.
     */
	@Override
	public synchronized int getIntrinsicHeight() {
		return (mPicture != null) ? mPicture.getHeight() : super.getIntrinsicHeight();
	}

    /**
     * Uses {@link Picture#getWidth()} so thread-safe.
     */
	@Override
	public synchronized int getIntrinsicWidth() {
		return (mPicture != null) ? mPicture.getWidth() : super.getIntrinsicWidth();
	}
	
}
