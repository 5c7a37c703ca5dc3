/*
 * Draws an image clipped to a white-filled circle and ringed by a stroke in the notification
 * color, prerendered once into a square bitmap. setCircleImage must run before drawing: it builds
 * mBitmap, sets this drawable's bounds to size×size, and shapes and sizes the background
 * ShapeDrawable. draw then paints that background and scales mBitmap into the bounds. Until
 * setCircleImage has run, no image is drawn and the intrinsic sizes come from the superclass.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.content.ContextCompat;

import com.evririo.angrybirdsstart.R;

/**
 * Drawable showing an image clipped to a circle with a colored
 * border. The image does not need to be a square; it is scaled
 * to fit the circle.
 */
public class CircleImageDrawable extends Drawable  {

	
	private ShapeDrawable mShapeDrawable;
	private Paint mPaint = new Paint();
	private Bitmap mBitmap;
	private int mBorderWidth;
	private int mColor;
	private int mImagePadding;
	private int mFillColor = Color.WHITE;
	
	public CircleImageDrawable(Context context) {
		super();
		mPaint.setAntiAlias(true);
		mColor = ContextCompat.getColor(context, R.color.notification_main_color);
		// The int casts truncate both dimensions to whole pixels, and setCircleImage uses these
		// values in all of its geometry.
		mBorderWidth = (int)context.getResources().getDimension(R.dimen.layout_a_image_circle_border_width);
		mImagePadding = (int)context.getResources().getDimension(R.dimen.layout_a_notification_image_padding);
		mShapeDrawable = new ShapeDrawable();
		mShapeDrawable.getPaint().setColor(mColor);
		
		
	}
	
	@Override
	public void draw(Canvas canvas) {
	
		mShapeDrawable.draw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, getBounds(),  mPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		// Alpha goes to both paints so that the background shape and the image fade together.
		mShapeDrawable.getPaint().setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
	
	@Override
	public int getIntrinsicWidth() {
		return mBitmap != null ? mBitmap.getWidth() : super.getIntrinsicWidth();
	}
	
	@Override
	public int getIntrinsicHeight() {
		return mBitmap != null ? mBitmap.getHeight() : super.getIntrinsicHeight();
	}
/**
 * Renders the given image into a circle with a border.
 * 
 * @param bitmap bitmap of image 
 * @param size is the desired size of the image.
 */
	public void setCircleImage(Bitmap bitmap, int size) {

		// Each call replaces mBitmap, and the result is always size×size in ARGB_8888.
		mBitmap = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);
		// The diameter leaves padding and border on each side. For example, size 100 with padding
		// 5 and border 3 gives 100 − 2·8 = 84.
		int diameter = size - 2 * (mImagePadding + mBorderWidth);
		Rect imageRect = computeImageRect(bitmap, diameter);
		final float centerX = size / 2f;
		final float centerY = size / 2f;
		final float radius = diameter / 2f;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(mFillColor);
		paint.setStyle(Style.FILL);
		// The filled circle has to be drawn first, because SRC_IN below keeps source pixels only
		// where this circle already put pixels, and that clips the image to the disc.
		canvas.drawCircle(centerX, centerY, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, imageRect, paint);
		paint.setStrokeWidth(mBorderWidth);
		paint.setStyle(Style.STROKE);
		paint.setXfermode(null);
		// The integer division drops half of an odd border. For example, border 3 with radius 42
		// centers the stroke at 43, so the 3-pixel ring spans 41.5 to 44.5.
		canvas.drawCircle(centerX, centerY, radius  + mBorderWidth / 2, paint);
		// imageRect is reused here as the full size×size rectangle for both this drawable and the
		// background shape.
		imageRect.set(0, 0, size, size);
		setBounds(imageRect);
		// Corner radii come as x,y pairs in the order top-left, top-right, bottom-right,
		// bottom-left. Here the right corners get radii centerX×centerY and the left corners stay
		// square.
		RoundRectShape circularShape = new RoundRectShape(new float[]{0f, 0f, centerX, centerY, centerX, centerY, 0f, 0f}, null, null);
		mShapeDrawable.setShape(circularShape);
		mShapeDrawable.setBounds(imageRect);

	}
	/*
	 * Compute the position of the scaled image inside the circle
	 * of diameter "diameter".
	 */
	private Rect computeImageRect(Bitmap bitmap, int diameter) {
		// The shorter side is scaled to exactly the diameter and the longer side overflows,
		// centered. For example, 200×100 with diameter 84 gives scale ≈1.19 and 168×84 scaled.
		// With inCirclePadding 8, left = 8 + (92 − 176)/2 = −34 and top stays 8, so the rect is
		// (−34, 8, 134, 92), centered at x 50 in a 100-pixel bitmap.
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		float scale;
		if (bitmapWidth > bitmapHeight) {
			scale = bitmapHeight / diameter;
		} else {
			scale = bitmapWidth / diameter;
		}
		int inCirclePadding = mImagePadding + mBorderWidth;
		float updatedBitmapWidth = bitmapWidth / scale + inCirclePadding;
		float updatedBitmapHeight  = bitmapHeight / scale + inCirclePadding;
		float top = inCirclePadding;
		float left = inCirclePadding;
			if (updatedBitmapWidth > updatedBitmapHeight) {
				left += (updatedBitmapHeight - updatedBitmapWidth) / 2;
			} else {
				top += (updatedBitmapWidth - updatedBitmapHeight) / 2;
			}
		return new Rect((int)left, (int)top, (int)(left + bitmapWidth / scale), (int)(top + bitmapHeight / scale));
	}
}
