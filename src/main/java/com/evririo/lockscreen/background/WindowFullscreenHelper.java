/*
 * Tracks visibility by showing or hiding the controls overlay and recording the result, with setup
 * optionally letting the window lay out over the whole screen.
 */
package com.evririo.lockscreen.background;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class WindowFullscreenHelper extends ControlsOverlay {

    private boolean mVisible = true;

    protected WindowFullscreenHelper(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);
    }

    @Override
    public void setup() {
        // Bit 0 of mFlags opts out: flags 0 or 2 apply the layout flags, while 1 or 3 leave the
        // window alone.
        if ((mFlags & 1) == 0) {
            mActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void hide() {
        controls.setOverlayVisible(false);
        mVisible = false;
    }

    @Override
    public void show() {
        controls.setOverlayVisible(true);
        mVisible = true;
    }
}
