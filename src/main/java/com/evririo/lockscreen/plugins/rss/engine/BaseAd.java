/*
 * Base for feed entries that wrap a native ad object of type T. Subclasses supply the fetch, the
 * validity check, the type and view tracking, and report results to the AdFetchListener given at
 * construction. Every ad counts as an ad feed entry with a replaced image, and it dates itself
 * from its own creation time. typeIndex records how far down the configured list of ad types this
 * ad has fallen back.
 */
package com.evririo.lockscreen.plugins.rss.engine;

import android.text.format.DateUtils;
import android.view.View;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.rss.AdTypes;

public abstract class BaseAd<T> extends Feed<T> {

    protected T               content;
    protected AdClickListener clickListener;
    protected AdFetchListener listener;
    /**
     * Position in the configured ad type list; 0 means the first type.
     */
    private int               typeIndex   = 0;
    /**
     * Set when the object is built; used for the displayed date and for equality.
     */
    protected long            createdTime = System.currentTimeMillis();

    protected BaseAd(T content, AdFetchListener listener) {
        this.content = content;
        this.listener = listener;
    }


    public void setClickListener(AdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean isImageReplaced() {
        return true;
    }

    @Override
    public FeedType getFeedType() {
        return FeedType.AD;
    }

    /**
     * Returns the content of the Feed as an instance of the type parameter
     */
    @Override
    public T getContent() {
        return content;
    }

    @Override
    public String getDate() {
        // Formats the creation time relative to now at day resolution.
        return DateUtils.getRelativeDateTimeString(
            Application.getInstance(),
            createdTime,
            DateUtils.DAY_IN_MILLIS,
            DateUtils.DAY_IN_MILLIS,
            0).toString();
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public abstract void fetchAd();

    public abstract boolean isValid();

    public abstract AdTypes getAdType();

    public abstract void setTrackingView(View view);

    public abstract void removeTrackingView();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseAd baseAd = (BaseAd)o;

        // Equal ads need the same class, creation time, listener and content; content must be
        // non-null for equals and hashCode.
        if (createdTime != baseAd.createdTime) return false;
        if(listener != null ? !listener.equals(baseAd.listener) : baseAd.listener != null) return false;
        return content.equals(baseAd.content);

    }

    @Override
    public int hashCode() {
        // The listener is left out of the hash; equal ads still share time and content, so their
        // hashes match.
        int result = (int)(createdTime ^ (createdTime >>> 32));
        result = 31 * result + content.hashCode();
        return result;
    }

    public interface AdClickListener {
        void onAdClicked(BaseAd baseAd);
    }
}
