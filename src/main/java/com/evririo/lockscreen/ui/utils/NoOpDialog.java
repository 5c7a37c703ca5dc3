/*
 * DialogController that displays nothing: each call is logged and ignored, isShowing is always
 * false, getWindow throws and getImmersiveMode returns a single NoOpImmersiveMode.
 * OverlayDialog.create returns it on debuggable builds.
 */
package com.evririo.lockscreen.ui.utils;

import android.content.DialogInterface;
import android.view.Window;

import com.evririo.lockscreen.utils.Logger;

class NoOpDialog implements DialogController {
    private static final String TAG = NoOpDialog.class.getSimpleName();
    private final ImmersiveMode immersiveMode = new NoOpImmersiveMode();

    @Override
    public ImmersiveMode getImmersiveMode() {
        return immersiveMode;
    }

    @Override
    public Window getWindow() {
        // Callers holding this controller must not ask for a window, since none exists.
        throw new UnsupportedOperationException("shouldn't have been called");
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        Logger.d(TAG, "setOnShowListener");
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void dismiss() {
        Logger.d(TAG, "dismiss");
    }

    @Override
    public void show() {
        Logger.d(TAG, "show");
    }

    @Override
    public void cancel() {
        Logger.d(TAG, "cancel");
    }
}
