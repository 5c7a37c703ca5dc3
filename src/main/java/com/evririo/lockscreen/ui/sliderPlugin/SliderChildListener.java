package com.evririo.lockscreen.ui.sliderPlugin;

/**
 * Told when a slider icon opens or closes its plugin, and when a drag of it starts.
 */
public interface SliderChildListener {
    void onExpand(SliderChild child);

    void onCollapse(SliderChild child);

    void onStartDrag(SliderChild child);
}
