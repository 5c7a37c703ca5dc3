/*
 * Turns hidden system bars on or off, optionally including the status bar.
 */
package com.evririo.lockscreen.ui.utils;

public interface ImmersiveMode {
    void disableImmersive();

    void enableImmersive();

    void setIncludeStatusBarToImmersive(boolean includeStatusBar);
}
