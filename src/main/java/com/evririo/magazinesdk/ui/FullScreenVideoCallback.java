package com.evririo.magazinesdk.ui;

import com.evririo.magazinesdk.utils.KeepClass;

/**
 * Told when a page's video enters and leaves full screen.
 */
public interface FullScreenVideoCallback extends KeepClass {
    void onFullScreenOpened();

    void onFullScreenClosed();
}
