package com.evririo.lockscreen.plugins.controller.banner;

import android.content.Context;

import com.evririo.lockscreen.ui.sliderPlugin.BannerPlugin;

/**
 * Supplies the banner plugin used as one child of a slider row.
 */
public interface SliderChildFactory {
    /**
     * Create new child for slider row.
     * @param context application context.
     * @return new instance of child.
     */
    public BannerPlugin createChild(Context context);
}
