package com.evririo.lockscreen.ui.sliderPlugin;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The host (the lock screen activity) that places real views over the drawn slider.
 */
public interface SliderViewController {
    Context getContext();

    /**
     * Adds sliderView at the given place; content is the view it wraps.
     */
    void addSliderView(View sliderView, RelativeLayout.LayoutParams layoutParams, View content, boolean animate);

    void removeSliderView(View sliderView);
}
