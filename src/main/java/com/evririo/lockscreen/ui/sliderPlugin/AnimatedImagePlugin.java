/*
 * Wraps a new AnimatedImageView as a slider child that ignores connection status, has no status
 * text and reports itself as not animated.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.content.Context;

public class AnimatedImagePlugin extends SliderPluginChild {

	public AnimatedImagePlugin(Context context, boolean createShadow) {
		super(context, new AnimatedImageView(context));

	}

	@Override
	public void showConnectionStatus(boolean connected) {
		//do nothing
	}

	@Override
	public String getStatusText() {
		return null;
	}

	@Override
	public boolean isAnimated() {
		return false;
	}

}
