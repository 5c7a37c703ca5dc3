package com.evririo.lockscreen.ui.sliderPlugin;

import android.content.Context;

import com.evririo.lockscreen.ui.child.BaseAnimatedChild;

/**
 * The base class for all the Slider plugins
 */
public abstract class SliderPlugin extends BaseAnimatedChild {

    public SliderPlugin(Context context, int id) {
        super(context, id);
    }

    /**
     * Called to display the plugin. The AdMob banner ignores animate and always uses its slide-in
     * animation.
     */
    public abstract void show(boolean animate);
}
