/*
 * Holds one coupon publisher's fixed request settings together with the mutable state of its
 * latest load: the current deal list and the time of the last refresh. Its identity (equals and
 * hashCode) rests only on the five constructor settings, so a feed compares equal to another with
 * the same settings whatever deals it holds. The deal list and refresh time are volatile
 * references that are swapped whole rather than edited, so other threads see a consistent list.
 * isRefreshNeeded combines the refresh time with minSyncTime to decide when the feed is stale.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.net.Uri;

import com.evririo.lockscreen.ads.DealAd;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CouponFeed {
    /**
     * Start value for lastRefreshTime, so a newly built feed always counts as never refreshed and
     * isRefreshNeeded returns true on its first call.
     */
    private static final Date EPOCH = new Date(0);
    private final String publisherId;
    private final String publisherName;
    private final Uri serverUrl;
    /**
     * Kept as a string because DealsLoader passes it unchanged as the "numdeals" query value.
     */
    private final String maxCoupons;
    private volatile Date lastRefreshTime;
    private volatile List<DealAd> deals;
    /**
     * Minimum interval between refreshes, in minutes, as isRefreshNeeded shows by multiplying it
     * by 60000 ms.
     */
    private final int minSyncTime;

    public CouponFeed(String publisherId, String publisherName, Uri serverUrl, String maxCoupons,
            int minSyncTime) {
        super();
        this.publisherId = publisherId;
        this.publisherName = publisherName;
        this.serverUrl = serverUrl;
        this.maxCoupons = maxCoupons;
        this.minSyncTime = minSyncTime;
        deals = Collections.emptyList();
        lastRefreshTime = EPOCH;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public List<DealAd> getDeals() {
        return deals;
    }

    public Uri getServerUrl() {
        return serverUrl;
    }

    public String getMaxCoupons() {
        return maxCoupons;
    }

    /**
     * Use {@link CopyOnWriteArrayList} return value.
     * 
     * @param coupons
     *            to set
     */
    public void setDeals(List<DealAd> coupons) {
        // Copies the given list into a copy-on-write list, so readers iterating the old list never
        // see changes and later edits to the caller's list don't leak in; a null argument throws
        // NullPointerException.
        this.deals = new CopyOnWriteArrayList<DealAd>(coupons);
    }

    /**
     * Uses only the constructor settings, matching equals; deals and lastRefreshTime are left out,
     * so the hash stays stable while loads replace them.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((maxCoupons == null) ? 0 : maxCoupons.hashCode());
        result = prime * result + minSyncTime;
        result = prime * result + ((publisherId == null) ? 0 : publisherId.hashCode());
        result = prime * result + ((publisherName == null) ? 0 : publisherName.hashCode());
        result = prime * result + ((serverUrl == null) ? 0 : serverUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CouponFeed)) {
            return false;
        }
        final CouponFeed other = (CouponFeed) obj;
        if (maxCoupons == null) {
            if (other.maxCoupons != null) {
                return false;
            }
        } else if (!maxCoupons.equals(other.maxCoupons)) {
            return false;
        }
        if (minSyncTime != other.minSyncTime) {
            return false;
        }
        if (publisherId == null) {
            if (other.publisherId != null) {
                return false;
            }
        } else if (!publisherId.equals(other.publisherId)) {
            return false;
        }
        if (publisherName == null) {
            if (other.publisherName != null) {
                return false;
            }
        } else if (!publisherName.equals(other.publisherName)) {
            return false;
        }
        if (serverUrl == null) {
            if (other.serverUrl != null) {
                return false;
            }
        } else if (!serverUrl.equals(other.serverUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "[" + "publisherId=" + publisherId + ", publisherName=" + publisherName
                + ", serverUrl=" + serverUrl + ", maxCoupons=" + maxCoupons + ", minSyncTime="
                + minSyncTime + ", lastRefreshTime=" + lastRefreshTime + ", deals=" + deals + "]";
    }

    public Date getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(Date lastSyncTime) {
        this.lastRefreshTime = lastSyncTime;
    }

    public boolean isRefreshNeeded() {
        // Multiplying by 60000L makes the arithmetic long, so large minute values don't overflow
        // int; e.g. minSyncTime 30 puts the cutoff 1,800,000 ms ago, and a refresh 40 minutes old
        // is before it, so a refresh is needed.
        Date refreshCutoff = new Date(System.currentTimeMillis() - minSyncTime * 60000L);
        return lastRefreshTime.before(refreshCutoff);
    }
}
