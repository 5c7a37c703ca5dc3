package com.evririo.lockscreen.viewbinding;

/**
 * A theme part that holds resources (bitmaps, sounds) and lets them go on {@link #clean()}.
 */
public interface Cleanable {
    void clean();
}
