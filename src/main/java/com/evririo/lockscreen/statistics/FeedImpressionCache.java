/*
 * Keeps one eagerly built instance of a BatchingExecutor subclass whose per-item work only writes
 * each item to the debug log as a feed impression. onFlushStart always returns true and onFlushEnd
 * does nothing.
 */
package com.evririo.lockscreen.statistics;

import com.evririo.lockscreen.utils.BatchingExecutor;
import com.evririo.lockscreen.utils.ExpiringBlockList;
import com.evririo.lockscreen.utils.Logger;

public class FeedImpressionCache extends BatchingExecutor {

    private static final String TAG = FeedImpressionCache.class.getSimpleName();
    private static final BatchingExecutor<String> instance = new FeedImpressionCache();

    private FeedImpressionCache() {
        super(14400L, 1024, new ExpiringBlockList<String>(30L), true);
    }

    public static BatchingExecutor<String> getInstance() {
        return instance;
    }

    @Override
    protected void processItem(Object item) {
        // The raw BatchingExecutor supertype hands items over as Object, so anything that is not a
        // String fails here with ClassCastException.
        feedImpression((String) item);
    }

    @Override
    protected void onFlushEnd() {

    }

    @Override
    protected boolean onFlushStart() {
        return true;
    }

    /**
     * Logs a feed impression.
     *
     * @param trackId Track ID of the impression
     */
    protected void feedImpression(String trackId) {
        Logger.debug(TAG, "Feed Impression: " + trackId);
    }
}
