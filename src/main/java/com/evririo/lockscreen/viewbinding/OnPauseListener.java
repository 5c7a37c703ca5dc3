package com.evririo.lockscreen.viewbinding;

/**
 * A theme part that stops while the lock screen is paused and goes on when it resumes.
 */
public interface OnPauseListener {
    void onPause();

    void onResume();
}
