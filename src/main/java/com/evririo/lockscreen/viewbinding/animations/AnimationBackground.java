/*
 * Draws one bitmap scaled to cover the whole view, centered horizontally and aligned to the bottom
 * edge. The scale factor is worked out once, on the first draw that has a live bitmap. After clean
 * recycles the bitmap, drawing is skipped.
 */
package com.evririo.lockscreen.viewbinding.animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.evririo.lockscreen.viewbinding.Cleanable;

public class AnimationBackground extends View implements Cleanable {
	protected Bitmap mBackgroundImage;
	
	/**
	 * background image resize factor to match the phone's screen shape and ratio.
	 */
	protected float mBackgroundImageResize = -1;
	
	public float getBackgroundImageResize() {
		return mBackgroundImageResize;
	}
	
	public AnimationBackground (Context context, Bitmap bakgrnd)	{
		super (context);
		mBackgroundImage = bakgrnd;
	}
	
	@Override
	protected void onDraw (Canvas canvas){	
		renderBackGround(canvas);
	}
	
	protected void renderBackGround (Canvas canvas) {
		// A recycled bitmap cannot be drawn, so after clean this draws nothing.
		if (mBackgroundImage != null && ! mBackgroundImage.isRecycled()) {
			
			adjustBackgroundSize(canvas);
			
			// create a destination rectangle horizontally centered and aligned to the bottom of the screen. sized as the background image size, resized to match screen resolution
			Rect backgroundBounds = new Rect ((int)(canvas.getWidth()/2 - mBackgroundImage.getWidth()*mBackgroundImageResize/2),
											  (int)(canvas.getHeight()- mBackgroundImage.getHeight()*mBackgroundImageResize),
											  (int)(canvas.getWidth()/2  + mBackgroundImage.getWidth()*mBackgroundImageResize/2),
											  canvas.getHeight());
				
			// Taking the whole bitmap as the source lets drawBitmap scale it into
			// backgroundBounds; on a 1080x1920 canvas a 1000x1000 image at factor 1.92 spans x
			// from -420 to 1500, so its sides are cut off.
			Rect fullImageRect = new Rect(0, 0, mBackgroundImage.getWidth(), mBackgroundImage.getHeight());

			//draw the background image
			canvas.drawBitmap(mBackgroundImage, fullImageRect, backgroundBounds, null);
		}
	}
	
	private void adjustBackgroundSize (Canvas canvas) {
		// The -1 sentinel means the factor has not been computed yet; once it is positive, a later
		// change in canvas size is not picked up.
		if (mBackgroundImageResize > 0) return;
		final float canvasWidth = canvas.getWidth();
		final float canvasHeight= canvas.getHeight();
		final float originalWidth = mBackgroundImage.getWidth();
		final float originalHeight= mBackgroundImage.getHeight();
		
		// Taking the larger ratio makes the image cover the canvas in both directions; for
		// 1080x1920 over 1000x1000 that is max(1.08, 1.92) = 1.92.
		mBackgroundImageResize = Math.max(canvasWidth/originalWidth, canvasHeight/originalHeight);
		final float backgoundWidth = originalWidth * mBackgroundImageResize;
		final float backgoundHeight= originalHeight* mBackgroundImageResize;
		
		// With the max factor, the matching dimension already equals the canvas, so these
		// corrections multiply by 1 up to float rounding.
		if (backgoundHeight/backgoundWidth > canvasHeight/canvasWidth)
			mBackgroundImageResize *= canvasWidth/backgoundWidth;
		else if (backgoundHeight/backgoundWidth < canvasHeight/canvasWidth)
			mBackgroundImageResize *= canvasHeight/backgoundHeight;
	}
	
	@Override
	public void clean() {
		Log.d("CLEAN", getClass().getSimpleName()+".clean()  called");
		// Recycling and nulling the bitmap makes renderBackGround skip drawing from then on.
		if (mBackgroundImage != null && !mBackgroundImage.isRecycled()) {
			mBackgroundImage.recycle();
			mBackgroundImage = null;
		}	
	}
}
