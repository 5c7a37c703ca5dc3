/*
 * Wraps a drawable and paints a text badge over its top-right corner. The constructor loads the
 * badge background and sizes the text paint, and setBounds forwards bounds to the wrapped drawable
 * and recomputes the badge rectangle. draw paints the wrapped drawable, then the background and
 * the text while badgeText is non-null. Alpha reaches all three layers; the color filter, opacity
 * and intrinsic size come from the wrapped drawable alone.
 */
package com.evririo.lockscreen.controller;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evririo.angrybirdsstart.R;

/**
 * <p>The purpose of a class to wrap an existing drawable and apply to it a "missed events" badge</p> 
 * 
 *
 */

public class BadgedDrawable extends Drawable {

	Drawable wrappedDrawable;

	// A text to be shown
	private String badgeText = null;

	// Badge background image
	private Drawable mBackground = null;

	private Rect padding;
	private Paint mTextPaint;
	private float textHeight;

	public BadgedDrawable(Drawable wrapped, Resources resources) {
		this(wrapped, resources, 12);
	}

	public BadgedDrawable(Drawable wrapped, Resources resources,
			int textSizeInPx) {
		wrappedDrawable = wrapped;
		padding = new Rect();
		mTextPaint = new Paint();

		mBackground = resources
				.getDrawable(R.drawable.icon_label_background_1);

		mBackground.getPadding(padding);

		// Scales by display density; e.g. the default 12 at density 2.0 gives a 24px text size.
		float textSize = resources.getDisplayMetrics().density * textSizeInPx;
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(0xFFFFFFFF);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setLinearText(true);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		Rect textBounds = new Rect();
		// The height of the glyph "1" serves as a fixed line height, so the badge height does not
		// depend on the text shown.
		mTextPaint.getTextBounds("1", 0, 1, textBounds);
		textHeight = textBounds.height();

	}

	private void updateBadgeBounds() {
		if (badgeText != null) {
			int textWidth = (int) mTextPaint.measureText(badgeText)
					+ padding.left + padding.right;
			int textHeight = padding.top + (int) this.textHeight
					+ padding.bottom;
			int bgHeight = textHeight;

			// Right-aligned with the drawable's bounds and as wide as the text plus horizontal
			// padding; e.g. right 100, text 20 and padding 4+4 give left 72.
			int left = getBounds().right - textWidth;
			int top = getBounds().top;
			int right = getBounds().right;
			int bottom = top + bgHeight;
			mBackground.setBounds(left, top, right, bottom);
		}
	}

	@Override
	public void draw(Canvas canvas) {

		wrappedDrawable.draw(canvas);
		synchronized (this) {
			if (badgeText != null) {
				mBackground.draw(canvas);

				int left = mBackground.getBounds().left + padding.left;
				// drawText places text by its baseline, so the baseline sits one glyph height
				// below the top padding.
				int baseline = mBackground.getBounds().top + padding.top
						+ (int) textHeight;
				canvas.drawText(badgeText, left, baseline, mTextPaint);

			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
		wrappedDrawable.setAlpha(alpha);
		mBackground.setAlpha(alpha);
		mTextPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		wrappedDrawable.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return wrappedDrawable.getOpacity();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		wrappedDrawable.setBounds(left, top, right, bottom);

		// We update bounds only when bounds for main drawable changed
		updateBadgeBounds();
	}

	@Override
	public int getIntrinsicHeight() {
		return wrappedDrawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return wrappedDrawable.getIntrinsicWidth();
	}

}
