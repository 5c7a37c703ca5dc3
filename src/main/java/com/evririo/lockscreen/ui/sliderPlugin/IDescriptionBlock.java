package com.evririo.lockscreen.ui.sliderPlugin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evririo.lockscreen.ui.touchHandling.TouchListener;

/**
 * The title and description of a plugin's current screen, drawn beside its slider icon.
 */
public interface IDescriptionBlock extends SliderChildHandler {
    void setTouchDelegate(TouchListener delegate);

    void selectScreen(int screen);

    /**
     * Same as selectScreen, for callers that page a reader.
     */
    void setCurrentPage(int page);

    /**
     * Re-reads the texts of the screen from the plugin and shows it.
     */
    void updateScreen(int screen);

    /**
     * Shifts the texts by a part of a page (-1 to 1) while the reader is swiped.
     */
    void setScrollOffset(float offset);

    Paint getPaint();

    void draw(Canvas canvas);
}
