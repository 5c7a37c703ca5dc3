/*
 * Wraps one feed item together with the URL to open on click, which create builds once from the
 * item's link with extra query parameters placed in front. Most getters forward to the wrapped
 * item. The channel name and display options are mutable extras set after construction. Equality,
 * hashing and ordering all depend on the wrapped item alone.
 */
package com.evririo.lockscreen.plugins.rss.feedAbstract;

import android.net.Uri;
import android.text.TextUtils;

import com.evririo.lockscreen.plugins.rss.engine.FeedItem;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Date;

public class FeedArticle implements Comparable {
    /** Object for reporting events for tracking. */
    public static interface Tracker {
        void track();
    }

    private String mChannelName;
    private RssFeed.FeedDisplayOptions displayOptions;
    private final FeedItem source;

    private final String clickUrl;

    /**
     * Creates an article whose click url is the item's link, with the
     * additional parameters prepended to its query.
     */
    public static FeedArticle create(FeedItem msg, String addictionalParams) {
        // Checked only when assertions are enabled; otherwise an invalid item passes through.
        assert (msg.isValid());

        Uri uri = msg.getLink();
        if (!TextUtils.isEmpty(addictionalParams)) {
            String query = uri.getEncodedQuery();
            // Extra parameters go first: params "a=1" on a link with query "b=2" give "a=1&b=2". A
            // link with no query gives "a=1&".
            query = Strings.nullToEmpty(addictionalParams) + '&'
                    + Strings.nullToEmpty(query);
            uri = uri.buildUpon().encodedQuery(query).build();
        }
        return new FeedArticle(msg, uri.toString());
    }

    private FeedArticle(FeedItem msg, String uriString) {
        // Rejects a null item, so every instance wraps a non-null source.
        this.source = Preconditions.checkNotNull(msg);
        this.clickUrl = uriString;
    }

    /**
     * Two articles are equal when their wrapped items are equal. The click URL, channel name and
     * display options are not compared, which matches hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FeedArticle)) {
            return false;
        }
        FeedArticle other = (FeedArticle) obj;
        if (source == null) {
            if (other.source != null) {
                return false;
            }
        } else if (!source.equals(other.source)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((source == null) ? 0 : source.hashCode());
        return result;
    }

    public void recordImpression() {
        // The item supplies its own tracker; an item without one records nothing.
        Tracker tracker = source.getEntryKind();
        if (tracker != null) {
            tracker.track();
        }
    }

    public String getTitle() {
        return source.getTitle();
    }

    public void setDisplayOptions(RssFeed.FeedDisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    public String getDesc() {
        return source.getDescription();
    }

    public Date getCreated() {
        return source.getDate();
    }

    /**
     * Requires the item to have a date, since the result is read from that date directly.
     */
    public long getCreatedMillis() {
        return source.getDate().getTime();
    }

    public String getImageUrl() {
        return source.getImageUrl();
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public Float getRating() {
        return source.getRating();
    }

    public String getImpressionUrl() {
        return source.getImpressionUrl();
    }

    public RSSArrayAdapter.ViewType getViewType() {
        return source.getViewType();
    }

    /**
     * Supplies the item's date string, which the adapter shows in the date slot of PROMOTED rows.
     */
    public String getPromotedText() {
        return source.getDateString();
    }

    /**
     * A null argument sorts this article after it. Otherwise the two items are compared with the
     * other article's item as the receiver, the reverse of this article's.
     */
    public int compareWith(FeedArticle another) {
        return another == null ? 1 : another.source.compareByDate(this.source);
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String mChannelName) {
        this.mChannelName = mChannelName;
    }

    /**
     * Casts the argument, so comparing with anything but a FeedArticle throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareWith((FeedArticle)another);
    }

    @Override
    public String toString() {
        return "FeedArticle{" +
                "msg=" + source +
                ", clickUri='" + clickUrl + '\'' +
                ", mDisplayOptions=" + displayOptions +
                ", mChannelName='" + mChannelName + '\'' +
                '}';
    }
}
