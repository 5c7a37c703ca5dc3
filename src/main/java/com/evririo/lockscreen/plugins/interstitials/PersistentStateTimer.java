/*
 * Runs RollingWindowCap's counting against one PersistentState object. The impression count maps
 * to its display count, and the window date maps to its first-retrieval-in-cycle date. Changes
 * stay in memory on that object; to keep them, a caller has to save it through a StateStore.
 */
package com.evririo.lockscreen.plugins.interstitials;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.utils.RollingWindowCap;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Adapts {@link RollingWindowCap} to simple {@link PersistentState} store.
 */
class PersistentStateTimer extends RollingWindowCap {

    private final PersistentState state;

    public PersistentStateTimer(@NonNull final PersistentState state, final int limit, final long windowDuration,
                                final TimeUnit windowUnit) {

        super(limit, windowDuration, windowUnit);
        // A null state fails at construction rather than at the first cap check.
        this.state = Preconditions.checkNotNull(state);
    }

    @Override
    protected void setImpressionCount(final int impressionCount) {
        state.setDisplayCount(impressionCount);
    }

    @Override
    protected int getImpressionCount() {
        return state.getDisplayCount();
    }

    @Override
    protected void setLastImpression(@Nullable final Date lastImpression) {
        state.setFirstRetrievalInCycle(lastImpression);
    }

    @Nullable
    @Override
    protected Date getLastImpression() {
        return state.getFirstRetrievalInCycle();
    }
}
