/*
 * Callback through which an ad reports whether its fetch succeeded or failed.
 */
package com.evririo.lockscreen.plugins.rss.engine;

public interface AdFetchListener {
    void onAdReady(BaseAd baseAd);

    void onAdFailed(BaseAd baseAd);
}
