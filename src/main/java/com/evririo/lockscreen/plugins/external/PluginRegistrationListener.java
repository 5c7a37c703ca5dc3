package com.evririo.lockscreen.plugins.external;

import android.os.Bundle;

/**
 * Observer of external plugin event's
 */
public interface PluginRegistrationListener {
    /**
     * @param bundle with plugin info.
     */
    void onPluginRegistered(Bundle bundle);
}
