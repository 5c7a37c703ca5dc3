package com.evririo.lockscreen.ui;

/**
 * Something whose opacity follows a fade, from 0 (transparent) to 255 (opaque).
 */
public interface Fadeable {
    void setOpacity(int opacity);
}
