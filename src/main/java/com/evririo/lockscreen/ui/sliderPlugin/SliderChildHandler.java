package com.evririo.lockscreen.ui.sliderPlugin;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;

/**
 * A part of a slider child (its description) that is sized, placed on a side and given the
 * plugin and screen it shows.
 */
public interface SliderChildHandler extends TouchListener {
    void setHeight(int height);

    void setSide(SliderChild.Side side);

    void setPlugin(ILockScreenPlugin plugin);

    void setCurrentScreen(int screenId);

    int getCurrentScreen();

    void setTouchListener(TouchListener listener);
}
