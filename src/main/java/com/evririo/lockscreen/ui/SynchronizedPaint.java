package com.evririo.lockscreen.ui;

import static com.google.common.base.Preconditions.checkNotNull;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * This class is a synchronized wrapper over the Paint class.<br/>
 * <br/>
 * Synchronization is done using the this lock.
 * 
 */
public class SynchronizedPaint {

	private Paint paint;

	/**
	 * Set the {@link Paint} object whose access to this class will be
	 * synchronized.
	 * 
	 * @param paint The {@link Paint} object to synchronize access to.
	 */
	public SynchronizedPaint(Paint paint) {
		// A null paint throws NullPointerException here.
		this.paint = checkNotNull(paint);
	}

	// TODO: All of the methods here need to be refactored out into an
	// SynchronizedPaintProvider
	// interface implemented by this class.

	/**
	 * Return the paint for this context.
	 * 
	 * @return the wrapped paint.
	 */
	public Paint getPaint() {
		// Returns the wrapped Paint itself. Calls made on it do not take this lock.
		return paint;
	}

	/**
	 * Thread safe version of {@link Paint#setAntiAlias(boolean)}
	 */
	public synchronized void setAntiAlias(boolean aa) {
		paint.setAntiAlias(aa);
	}

	/**
	 * Thread safe version of {@link Paint#setTypeface(Typeface)}
	 */
	public synchronized Typeface setTypeface(Typeface typeface) {
		return paint.setTypeface(typeface);
	}

	/**
	 * Thread safe version of {@link Paint#setShadowLayer(float, float, float, int)}
	 */
	public synchronized void setShadowLayer(float radius, float dx, float dy,
			int color) {
		paint.setShadowLayer(radius, dx, dy, color);
	};

	/**
	 * Returns the color of the wrapped paint, see {@link Paint#getColor()}
	 */
	public int getColor() {
		// Unlike the other accessors, this read does not take the lock.
		return paint.getColor();
	};

	/**
	 * Thread safe version of {@link Paint#setColor(int)} (int)}
	 */
	public synchronized void setColor(int pColor) {
		paint.setColor(pColor);
	};

	/**
	 * Thread safe version of {@link Paint#setTextSize(float)
	 */
	public synchronized void setTextSize(float pixelValue) {
		paint.setTextSize(pixelValue);
	};

	/**
	 * Thread safe version of {@link Paint#setAlpha(int)
	 */
	public synchronized void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	};

	/**
	 * Thread safe version of {@link Paint#getTypeface()
	 */
	public synchronized Typeface getTypeface() {
		return paint.getTypeface();
	};

	/**
	 * Use :
	 * <pre>
	 * Paint p = originalPaint.copy();
	 * performActionWherePaintIsUsed(p);
	 * </pre>
	 *
	 * instead of :
	 * <pre>
	 * synchronized(originalPaint) {
	 *     performActionWherePaintIsUsed(originalPaint);
	 * }
	 * </pre>
	 *
	 * @see {@link Paint#Paint(Paint)}
	 */
	public synchronized Paint getMeasurePaint() {
		// The copy is taken under the lock, so its settings are read together. Callers then use
		// the copy without locking.
		return new Paint(paint);
		}
		
	/**
	 * Thread safe version of 
	 * {@link Paint#getTextSize()
	 */
	public synchronized float getTextSize(){
		return paint.getTextSize();
	};
		
}
