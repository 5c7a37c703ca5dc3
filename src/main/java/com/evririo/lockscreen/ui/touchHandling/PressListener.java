package com.evririo.lockscreen.ui.touchHandling;

public interface PressListener
{

	void onUp();
	
	/**
	 * Both onDown and onUp are called even when the press turns into a scroll.
	 */
	void onDown();

}
