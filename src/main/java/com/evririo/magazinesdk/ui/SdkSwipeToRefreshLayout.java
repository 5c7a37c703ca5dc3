package com.evririo.magazinesdk.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout implementation with child scroll-up checks delegated to its owner
 */
public class SdkSwipeToRefreshLayout extends SwipeRefreshLayout {

    private CanChildScrollUpCallback canChildScrollUpCallback;

    public SdkSwipeToRefreshLayout(Context context) {
        super(context);
    }

    public SdkSwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Interface for delegate callback for scroll up checks.
     */
    public interface CanChildScrollUpCallback {

        boolean canScrollUp();
    }

    /**
     * Passing null restores the default child scroll-up check.
     */
    public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
        this.canChildScrollUpCallback = canChildScrollUpCallback;
    }

    @Override
    public boolean canChildScrollUp() {
        // Returning true here stops the swipe gesture from starting a refresh, since the child can
        // still scroll up.
        if (canChildScrollUpCallback != null) {
            return canChildScrollUpCallback.canScrollUp();
        }
        return super.canChildScrollUp();
    }
}
