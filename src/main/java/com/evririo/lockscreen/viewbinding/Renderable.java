package com.evririo.lockscreen.viewbinding;

import android.graphics.Canvas;

/**
 * A theme part drawn frame by frame on an animation's canvas.
 */
public interface Renderable {
    void render(Canvas canvas);

    void refresh();

    void onResume();

    void setId(int id);

    int getId();
}
