/*
 * Draws a solid rectangle at a given position and size whose alpha comes from a
 * ReversibleIntAnimator, used as a fading overlay. show and hide run the animator with opposite
 * flags. When the locker activity is not showing, hide skips the animation and hides at once.
 */
package com.evririo.lockscreen.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ui.animation.AnimationFinishListener;
import com.evririo.lockscreen.ui.animation.ReversibleIntAnimator;
import com.evririo.lockscreen.ui.child.BaseChild;

public class ColorRectChild extends BaseChild {

	protected ColorRectChild() {
		super(null, 0);
	}

	private int mWidth, mHeight;

	private float left, top;

	
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// Opacity changes only while the animator runs, so after it stops the last value stays.
		if( animator.isRunning() ) {
			mOpacity = animator.getValue( SystemClock.uptimeMillis() );
		}
		
		// Only the alpha comes from the animator; red, green and blue come from mColor.
		mPaint.setColor(Color.argb(mOpacity, Color.red(mColor), Color.green(mColor), Color.blue(mColor)) );
		
		canvas.drawRect(left, top, left+mWidth, top+mHeight, mPaint);
	}

	Paint mPaint;
	ReversibleIntAnimator animator;
	
	private int mColor;
	private int mOpacity;

	private AnimationFinishListener hideCallback;

	@Override
	public void onMeasure(int w, int h) {
		
	}
	
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	
	@Override
	public void setPosition(int x, int y) {
		
		left = x;
		top = y;
	}
	
	@Override
	public boolean isAnimated() {
		return animator.isRunning();
	}
	
	public void show() {
		setVisible(true);
		// Clears the listener so a hide callback set earlier does not fire when showing ends.
		animator.setListener(null);
		animator.start( SystemClock.uptimeMillis(), false );
	}

	public void hide() {
		if(!LockerActivity.isShowing()) {
			setVisible(false);
		} else {
			animator.setListener(hideCallback);
			animator.start( SystemClock.uptimeMillis(), true );
		}
	}
	
}
