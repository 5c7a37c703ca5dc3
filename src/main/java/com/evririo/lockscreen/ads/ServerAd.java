package com.evririo.lockscreen.ads;

/**
 * An ad from the app's ad server, ready to show once loaded.
 */
public abstract class ServerAd extends AdDisplayState {

    private AdDisplayCounter.AdDisplayListener listener;

    public void notifyLoaded(AdDisplayCounter.AdDisplayListener listener) {
        this.listener = listener;
        readyToShow = true;
    }

    public AdDisplayCounter.AdDisplayListener getListener() {
        return listener;
    }
}
