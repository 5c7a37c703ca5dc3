package com.evririo.lockscreen.ads;

/**
 * Whether an interstitial ad is ready for {@link AdDisplayCounter} to show.
 */
public class AdDisplayState {
    public volatile boolean readyToShow;
}
