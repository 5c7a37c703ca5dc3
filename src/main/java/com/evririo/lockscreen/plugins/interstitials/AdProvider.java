package com.evririo.lockscreen.plugins.interstitials;

import android.content.Context;

/**
 * Abstraction of the ads provider
 */
public abstract class AdProvider {

    private final Context mContext;
    private final String provider;
    private final String adUnitId;

    public AdProvider(final Context context, String provider, String adUnitId) {
        mContext = context;
        this.provider = provider;
        this.adUnitId = adUnitId;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Package-private, so only providers in this package read the unit id. AdMobProvider hands it
     * to the ad SDK in its constructor.
     */
    String getAdUnitId() {
        return adUnitId;
    }

    public abstract void loadAd();

    public abstract void show();

    public abstract boolean isLoaded();

    public abstract boolean isLoading();

    /**
     * Implementations may treat this as a no-op, as AdMobProvider does.
     */
    public abstract void pause();

    /**
     * Common set of ad events. Each ads provider implementation converts its own
     * provider specific callbacks into calls on this interface.
     */
    interface AdListener {

        /**
         * Called when the ad is closed.
         */
        void onAdClosed();

        /**
         * Called when an ad has failed to load.
         */
        void onAdFailedToLoad(int errorState);

        /**
         * Called when an ad leaves the application.
         */
        void onAdLeftApplication();

        /**
         * Called when the ad is opened.
         */
        void onAdOpened();

        /**
         * Called when an ad is done loading.
         */
        void onAdLoaded();
    }

}
