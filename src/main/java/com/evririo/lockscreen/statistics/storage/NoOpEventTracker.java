/*
 * An EventTracker that discards every event, for places where analytics must not be sent.
 */
package com.evririo.lockscreen.statistics.storage;

import android.support.annotation.Nullable;

/*package-local*/ class NoOpEventTracker implements EventTracker {

    /**
     * Accepts any arguments, null included, and returns at once without side effects.
     */
    @Override
    public void trackEvent(
            @Nullable String eventName,
            @Nullable String eventName2,
            @Nullable String eventCatergory,
            @Nullable String eventCatergory2,
            @Nullable String packageName,
            @Nullable String info,
            @Nullable String eventAction
    ) {
        // Intentionally does nothing.
    }
}
