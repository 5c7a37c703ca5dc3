package com.evririo.lockscreen.plugins.webview;

/**
 * Implemented by pager adapters that may block swiping of the {@link LockableViewPager}
 */
public interface TouchInterceptGuard {
    /**
     * Returns true while swiping between pages should be suppressed.
     */
    boolean blocksSwipe();
}
