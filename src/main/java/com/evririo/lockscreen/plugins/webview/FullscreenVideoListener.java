package com.evririo.lockscreen.plugins.webview;

import android.view.View;

/**
 * An interface, that receives information about the current screen mode:
 * if it's full screen video mode or not.
 */
public interface FullscreenVideoListener {

    /**
     * Called to inform that full screen video mode was entered
     */
    void enterVideoLandscapeMode(View view);

    /**
     * Called to inform, that video is no longer in fullscreen mode
     */
    void hideVideo();
}
