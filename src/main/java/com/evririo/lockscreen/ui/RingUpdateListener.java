package com.evririo.lockscreen.ui;

/**
 * Told when the ring's icon switches between its pressed and its idle drawable.
 */
public interface RingUpdateListener {
    void onRingUpdate(boolean pressed);
}
