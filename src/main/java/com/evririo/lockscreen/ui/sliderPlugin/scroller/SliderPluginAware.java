package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import com.evririo.lockscreen.ui.sliderPlugin.BannerVisibilityListener;

/**
 * Interface to list SliderPlugin aware classes.
 */
public interface SliderPluginAware {
	/**
	 * Passes in the listener the implementer reports to.
	 */
	void setSliderPlugin(BannerVisibilityListener sliderPlugin);
}
