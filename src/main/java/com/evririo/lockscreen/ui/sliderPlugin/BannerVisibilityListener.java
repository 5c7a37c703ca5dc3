package com.evririo.lockscreen.ui.sliderPlugin;

/**
 * Lets the content of a plugin show or hide the banner of its block.
 */
public interface BannerVisibilityListener {
    void show();

    void hide();

    boolean isAnimating();
}
