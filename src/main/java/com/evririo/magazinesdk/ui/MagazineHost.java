package com.evririo.magazinesdk.ui;

import android.app.Activity;

/**
 * The activity that shows a magazine web view, and its options.
 */
public interface MagazineHost {
    Activity getHostActivity();

    boolean isPullToRefreshEnabled();
}
