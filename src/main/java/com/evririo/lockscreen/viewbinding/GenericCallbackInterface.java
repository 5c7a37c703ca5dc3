package com.evririo.lockscreen.viewbinding;

import android.os.Bundle;

/**
 * A theme's callback for named events that the lock screen sends it.
 */
public interface GenericCallbackInterface {
    void onEvent(String eventName, Bundle extras);
}
