/*
 * Slider plugin child that wraps the quick-settings view and reports an animated flag.
 * QuickSettingsBuilder switches that flag while loading or Wi-Fi or Bluetooth animations run.
 */
package com.evririo.lockscreen.plugins.quicksettings;

import android.content.Context;
import android.view.View;

import com.evririo.lockscreen.ui.sliderPlugin.SliderPluginChild;

/**
 * QuickSettings plugin container
 */
public class QuickSettingsContainer extends SliderPluginChild {

    private boolean animated = false;

    public QuickSettingsContainer(final Context context, final View view) {
        super(context, view);
    }

    @Override
    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(final boolean value) {
        animated = value;
    }

}
