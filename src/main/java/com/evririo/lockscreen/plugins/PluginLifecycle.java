package com.evririo.lockscreen.plugins;

import android.content.Intent;

/**
 * This interface contains methods that react to Activity lifecycle callbacks
 *
 */
public interface PluginLifecycle {

    /* ********** activity result callbacks ********** */

    public void onActivityResult(int requestCode, int resultCode,
            Intent data);

    /* ************** Life cycle callbacks ************** */

    public void onResume();

    /**
     * Called from the host activity's matching lifecycle callback.
     */
    public void onPause();
}
