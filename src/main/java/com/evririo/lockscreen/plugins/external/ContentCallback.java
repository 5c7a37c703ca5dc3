/*
 * Callback for external plugin content arriving or being reported as changed.
 */
package com.evririo.lockscreen.plugins.external;

import android.os.Bundle;

public interface ContentCallback {
    void contentReceived(Bundle[] contentBundles);
    void contentUpdated();

}
