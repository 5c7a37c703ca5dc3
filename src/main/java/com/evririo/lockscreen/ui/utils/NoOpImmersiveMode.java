/*
 * ImmersiveMode that changes no system UI and only logs each call;
 * SystemUiImmersiveController.create returns it before Lollipop, and NoOpDialog always uses it.
 */
package com.evririo.lockscreen.ui.utils;

import com.evririo.lockscreen.utils.Logger;

class NoOpImmersiveMode implements ImmersiveMode {
    private static final String TAG = NoOpImmersiveMode.class.getSimpleName();

    @Override
    public void disableImmersive() {
        Logger.d(TAG, "disableImmersiveMode");
    }

    @Override
    public void enableImmersive() {
        Logger.d(TAG, "enableImmersiveMode");
    }

    @Override
    public void setIncludeStatusBarToImmersive(boolean includeStatusBar) {
        Logger.d(TAG, "setIncludeStatusBarToImmersiveMode");
    }
}
