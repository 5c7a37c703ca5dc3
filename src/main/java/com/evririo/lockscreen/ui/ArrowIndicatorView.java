package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ui.animation.ArrowOpacityAnimation;
import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * Animated arrows indicator.
 *
 */
public class ArrowIndicatorView extends BaseChild {

	/**
	 * Animation for arrow indicator
	 */
	private ArrowOpacityAnimation arrowAnimation;

	/**
	 * Arrow that will be animated
	 */
	private Drawable arrowDrawable;

	/**
	 * Widget opacity
	 */
	private int mOpacity = 255;

	/**
	 * Single arrow width
	 */
	private int arrowWidth;

	/**
	 * Horizontal offset before the first arrow
	 */
	private int startOffset;

	/**
	 * Create ArrowIndicatorView
	 *
	 * @param pContext
	 *            Context
	 * @param pDirection
	 *            direction of animation move
	 */
	public ArrowIndicatorView(Context pContext, ArrowOpacityAnimation.Direction pDirection) {
		// Index 0 is passed to BaseChild.
		super(pContext, 0);

		if (pDirection.equals(ArrowOpacityAnimation.Direction.LEFT)) {
			arrowDrawable = mContext.getResources().getDrawable(
					R.drawable.icon_loading_arrow);
		} else {
			arrowDrawable = mContext.getResources().getDrawable(
					R.drawable.icon_loading_arrow_right);
		}
		arrowWidth = arrowDrawable.getIntrinsicWidth();
		// start offset equals one arrow width
		startOffset = arrowWidth;
		// Six arrows plus one arrow-wide margin on each side; 20 px arrows give 160.
		mWidth = arrowWidth * 6
				+ startOffset * 2;
		mHeight = arrowDrawable.getIntrinsicHeight();
		arrowDrawable.setBounds(0, 0, arrowWidth, mHeight);

		arrowAnimation = new ArrowOpacityAnimation(pDirection);
		// The count must match the six arrows drawn in onDraw.
		arrowAnimation.setCount(6);

		applyIconColor();
	};

	@Override
	public void onMeasure(int maxw, int maxh) {
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn while the animation is not running.
		if (isAnimated()) {
			// calculate current opacity
			arrowAnimation.update();

			// draw all arrows
			canvas.translate(startOffset, 0);
			for (int i = 0; i < 6; i++) {
				// calculate drawable opacity
				float opacity = arrowAnimation.getOpacity(i);
				// Example: widget opacity 255 and arrow opacity 0.5 give alpha 127.
				float drawableAlpha = mOpacity / 255f * opacity;
				arrowDrawable.setAlpha((int) (drawableAlpha * 255));
				arrowDrawable.draw(canvas);

				// Each arrow is drawn one arrow width right of the previous.
				canvas.translate(arrowWidth, 0);
			}
		}
	}

	@Override
	public boolean isAnimated() {
		return arrowAnimation.isRunning();
	}

	@Override
	public void setPosition(int x, int y) {
		// The given y is treated as the vertical centre.
		super.setPosition(x, y - getHeight() / 2);
	}

	/**
	 * Apply IconColor filter for your icons.
	 * No animation!
	 */
	public void applyIconColor() {
        int iconsColor = Application.getInstance()
				.getThemeManager()
				.getCurrentTheme()
				.getIconsColor();
		// MULTIPLY tints the arrow with the theme icon color.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(iconsColor, PorterDuff.Mode.MULTIPLY);
		this.setColorFilter(colorFilter);
	}

	/**
	 * Set color filter for arrow
	 *
	 * @param pFilter
	 *            color filter
	 */
	public void setColorFilter(ColorFilter pFilter) {
		arrowDrawable.setColorFilter(pFilter);
	}

	/**
	 * Hide arrow indicator
	 */
	public void hideArrows() {
		arrowAnimation.setState(ArrowOpacityAnimation.State.Invisible);

	}

	/**
	 * Show arrow indicator
	 */
	public void showArrows() {
		arrowAnimation.setState(ArrowOpacityAnimation.State.RunAnimation);

	}

	@Override
	public void setOpacity(int pOpacity) {
		// Only stored, and read at the next draw; BaseChild's opacity is not updated.
		mOpacity = pOpacity;
	}

}
