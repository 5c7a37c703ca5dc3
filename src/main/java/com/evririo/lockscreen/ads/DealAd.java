/*
 * Holds one deal advertisement filled in through its setters, as DealsXmlParser does, and tracks
 * how it is displayed: when its first impression started, when the last counted impression
 * happened, and how often it was shown and clicked. Expiry has two independent checks: an absolute
 * end date, and a validity window measured from the first impression. Equality and the hash code
 * depend on dealId alone, so two objects with the same id are equal even when other fields differ.
 * onShown is synchronized and both counters are atomic.
 */
package com.evririo.lockscreen.ads;

import android.net.Uri;

import com.evririo.lockscreen.utils.AppUtils;

import java.net.URL;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POJO for a deal advertisement
 */
public class DealAd {
    private Integer dealId;
    private String name;
    private String title;
    private String price;
    private String discount;
    private Date endDate;
    private String location;
    private String promotion;
    private String termCondition;
    private URL imageUrl;
    public URL bannerUrl;
    private Uri landingUrl;
    /**
     * In milliseconds; the parser converts minutes with a factor of 60000, and toString divides
     * back to minutes.
     */
    private long validityPeriod;
    public String requestId;
    private boolean external = false;


    /**
     * Atomic so that onClicked, which is not synchronized, can count without the object lock.
     */
    private final AtomicInteger shownCount = new AtomicInteger(0);
    private final AtomicInteger clickCount = new AtomicInteger(0);
    private Date impressionStartTime;
    private Date lastImpressionTime;

    public Integer getId() {
        return dealId;
    }

    public String getTitle() {
        return title;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPromotion() {
        return promotion;
    }

    public URL getImageUrl() {
        return imageUrl;
    }

    public Uri getLandingUrl() {
        return landingUrl;
    }

    /**
     * A deal with no end date never expires this way; one with an end date is expired from that
     * exact millisecond on.
     */
    public boolean isExpired() {
        return (endDate != null) && (System.currentTimeMillis() >= endDate.getTime());
    }

    /**
     * Stays false until the first onShown. With a 30-minute period (1,800,000 ms) and a first
     * impression at time T, it turns true once now > T + 1,800,000. With the default period of 0,
     * it turns true one millisecond after the first impression.
     */
    public boolean isValidityExpired() {
        return (impressionStartTime != null)
                && System.currentTimeMillis() > impressionStartTime.getTime() + validityPeriod;
    }

    /**
     * A deal missing its image URL, title or landing URL counts as empty; the parser drops such
     * deals.
     */
    boolean isEmpty() {
        return (imageUrl == null) || (title == null) || (landingUrl == null);
    }

    /**
     * impressionStartTime is set only on the first call. shownCount rises only when the last
     * counted impression is more than 60 s old. For calls at 0 s, 30 s and 61 s, the calls at 0 s
     * and 61 s count, giving 2. The 30 s call does not move lastImpressionTime, so the window
     * still runs from 0 s.
     */
    public synchronized void onShown() {
        if (impressionStartTime == null) {
            impressionStartTime = new Date();
        }
        if ((lastImpressionTime == null) || lastImpressionTime.before(new Date(System.currentTimeMillis() - (60 * 1000)))) {
            lastImpressionTime = new Date();
            shownCount.incrementAndGet();
        }

        // The log call sits inside assert, so it runs only when assertions are enabled; with them
        // off it is never evaluated.
        assert (AppUtils.logWithCaller("firstImpressionTime=%s lastImpressionTime=%s countShown=%s", impressionStartTime,
                lastImpressionTime, shownCount.get()));
    }

    public void onClicked() {
        clickCount.incrementAndGet();
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean isExternal() {
        return external;
    }

    public int getShownCount() {
        return shownCount.get();
    }

    public int getClickCount() {
        return clickCount.get();
    }

    /**
     * Two deals with null ids are equal to each other. Type, title, counters and all other fields
     * play no part.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retval = true;
        if (this != obj) {
            if (obj == null) {
                retval = false;
            } else if (!(obj instanceof DealAd)) {
                retval = false;
            } else {
                DealAd other = (DealAd) obj;
                if (dealId == null) {
                    if (other.dealId != null) {
                        retval = false;
                    }
                } else if (!dealId.equals(other.dealId)) {
                    retval = false;
                }
            }
        }
        return retval;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Matches equals by hashing only dealId. For id 7 this gives 31 * 1 + 7 = 38, and for a
        // null id it gives 31.
        result = prime * result + ((dealId == null) ? 0 : dealId.hashCode());
        return result;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setId(Integer id) {
        this.dealId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public void setImageUrl(URL imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBannerUrl(URL bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setLandingUrl(Uri landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setValidityPeriod(long validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    /**
     * The counters are appended through AtomicInteger.toString, which prints their current values.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append("id=").append(dealId).append(", name=").append(name).append(", title=").append(title)
                .append(", price=").append(price).append(", discount=").append(discount).append(", endDate=")
                .append(endDate).append(", location=").append(location).append(", promotion=").append(promotion)
                .append(", termCondition=").append(termCondition).append(", imageUrl=").append(imageUrl)
                .append(", bannerUrl=").append(bannerUrl).append(", landingUrl=").append(landingUrl)
                .append(", validityPeriod=").append(validityPeriod / (60 * 1000)).append("[min]")
                .append(", requestId=").append(requestId)
                .append(", isExternal=").append(external)
                .append(", countShowed=").append(shownCount)
                .append(", countClicked=").append(clickCount)
                .append(", impressionStartTime=").append(impressionStartTime)
                .append("]");
        return sb.toString();
    }

    /**
     * True from the first onShown call on; never reset.
     */
    public boolean isImpressionStarted() {
        return impressionStartTime != null;
    }
}
