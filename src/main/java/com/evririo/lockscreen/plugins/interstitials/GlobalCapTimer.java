package com.evririo.lockscreen.plugins.interstitials;

import android.support.annotation.Nullable;

import com.evririo.lockscreen.utils.RollingWindowCap;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Adapts {@link com.evririo.lockscreen.utils.RollingWindowCap rolling cap timer}
 * to store state in {@link DisplayCapStore}.
 * <br/>
 * Checks and modifies state of rolling window impressions counter
 * for the whole application.
 */
public class GlobalCapTimer extends RollingWindowCap {

    private final DisplayCapStore displayCap;

    public GlobalCapTimer(final int limit,
                          final long windowDuration,
                          final TimeUnit windowUnit,
                          DisplayCapStore displayCapStore) {

        super(limit, windowDuration, windowUnit);
        this.displayCap = displayCapStore;
    }

    @Override
    protected void setImpressionCount(final int impressionCount) {
        // Writes through DisplayCapStore to SharedPreferences, so the count survives process
        // restarts.
        displayCap.setDisplayCount(impressionCount);
    }

    @Override
    protected int getImpressionCount() {
        return displayCap.getDisplayCount();
    }

    @Override
    protected void setLastImpression(@Nullable final Date lastImpression) {
        // The rolling cap's last-impression time is kept as the store's first-retrieval time. A
        // null date removes it from preferences.
        displayCap.setFirstRetrieval(lastImpression);
    }

    @Nullable
    @Override
    protected Date getLastImpression() {
        return displayCap.getFirstRetrieval();
    }
}
