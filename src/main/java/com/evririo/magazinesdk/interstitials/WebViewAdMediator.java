package com.evririo.magazinesdk.interstitials;

/**
 * Lets the magazine page ask about and trigger interstitial ads.
 */
public interface WebViewAdMediator {
    int getAdDisplayedCount();

    void triggerInterstitial();
}
