/*
 * Static factory that gives outside code either package-private tracker implementation through the
 * interface.
 */
package com.evririo.lockscreen.statistics.storage;

public class EventTrackerFactory {

    public static EventTracker createNoOpTracker() {
        return new NoOpEventTracker();
    }

    public static EventTracker createAppsFlyerTracker() {
        return new AppsFlyerEventTracker();
    }
}
