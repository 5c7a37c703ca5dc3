package com.evririo.lockscreen.security;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Callback for views that build a PIN entry layout.
 */
public interface PinViewCallback {
    /**
     * Creates the PIN view.
     *
     * @return the created view
     */
    ViewGroup createView(final Context context, final boolean isHidden, final boolean editTextEnabled);

    /** Handles the back key while the view is shown. */
    void onBackPressed();
}
