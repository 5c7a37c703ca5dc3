package com.evririo.lockscreen.ui.sliderPlugin.scroller;

/**
 * Should be called when your side of scroll operation is finished.
 */
public interface ScrollFinishedListener {

	/** Should be called by the content when the scrolling operation is finished. */
	void onScrollFinished();
}
