package com.evririo.lockscreen.plugins;

/**
 * Listener that will be pretty useful while sliding
 *
 */
public interface SlideListener {
    /**
     * Denotes slider offset position when sliding.
     * @param offsetInPercent slider position as percent
     */
    void onSlide(int offsetInPercent);
}
