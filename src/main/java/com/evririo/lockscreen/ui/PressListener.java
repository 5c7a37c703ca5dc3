package com.evririo.lockscreen.ui;

/**
 * Told when the lock ring is pressed and when it is released.
 */
public interface PressListener {
    void onPressed();

    void onReleased();
}
