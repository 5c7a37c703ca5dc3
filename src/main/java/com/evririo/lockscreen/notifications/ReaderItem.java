package com.evririo.lockscreen.notifications;

/**
 * An item shown by a reader: its page URL is what the reader loads, its extra is the tracking
 * prefix.
 */
public abstract class ReaderItem extends BaseNotification {

    public abstract String getUrl();

    public abstract String getExtra();

    @Override
    public String getSourceId() {
        return getUrl();
    }

    @Override
    public String getTrackingPrefix() {
        return getExtra();
    }
}
