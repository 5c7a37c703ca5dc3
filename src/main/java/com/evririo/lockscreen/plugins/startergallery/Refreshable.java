/*
 * Something whose contents can be reloaded, with refresh marked to run on the UI thread.
 */
package com.evririo.lockscreen.plugins.startergallery;

import android.support.annotation.UiThread;

public interface Refreshable {
    @UiThread
    void refresh();
}
