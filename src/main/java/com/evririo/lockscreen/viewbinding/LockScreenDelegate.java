package com.evririo.lockscreen.viewbinding;

/**
 * What the lock screen offers the views of a dynamic theme.
 */
public interface LockScreenDelegate {
    /** The version of the view-binding framework the lock screen runs. */
    int getFrameworkVersion();
}
