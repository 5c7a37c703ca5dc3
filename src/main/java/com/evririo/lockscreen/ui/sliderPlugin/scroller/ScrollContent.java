package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import android.view.View;

/**
 * Represents a view that can be included in the scroll view.
 */
public interface ScrollContent {
	/**
	 * Returns the view shown for this entry inside the scroll view.
	 */
	View getContentView();

	/**
	 * Called during touch move to determine if allow the drag to occur to the scroll view (instead of
	 * the content). You can use {@link com.evririo.lockscreen.ui.sliderPlugin.scroller.ScrollFinishedListener} to receive
	 * notification on the end of the scroll process and enable the scroll again.
	 *
	 * @return true if scroll can be performed, false if it should be denied for the content
	 */
	boolean canScroll();
}
