package com.evririo.lockscreen.widgets;

import android.graphics.Rect;

/**
 * A way of placing the lock screen's widgets on the screen.
 */
public interface IWidgetAlignPattern {

    void layoutWidgets(int width, int height);

    Rect getWidgetsBounds();

    /** The preference value that names this pattern. */
    String getPrefKey();
}
