/*
 * Contract for reporting one analytics event described by seven strings, whichever backend
 * receives it.
 */
package com.evririo.lockscreen.statistics.storage;

public interface EventTracker {
    void trackEvent(
            String eventName,
            String eventName2,
            String eventCatergory,
            String eventCatergory2,
            String packageName,
            String info,
            String eventAction
    );
}
