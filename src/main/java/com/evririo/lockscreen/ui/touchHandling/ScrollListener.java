package com.evririo.lockscreen.ui.touchHandling;

public interface ScrollListener
{
	/**
	 * Called when the touch goes down.
	 */
	void onDown();

	/**
	 * Called while scrolling.
	 * @param delta scroll distance since the last move
	 */
	void onScroll(int delta);
	
	/**
	 * Called when the user lifts the finger after scrolling.
	 * @param x coordinate of last touch point
	 * @param y coordinate of last touch point
	 * @param velX - X velocity of the fling
	 * @param velY - Y velocity of the fling, scaled by 5
	 */
	void onFling(int x, int y, int velX, int velY);
}
