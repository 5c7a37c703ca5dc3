/*
 * Wraps a Google Mobile Ads InterstitialAd behind AdProvider. The constructor sends SDK events
 * through an AdListenerForwarder to the given listener, and loadAd, show, isLoaded and isLoading
 * delegate straight to the SDK object.
 */
package com.evririo.lockscreen.plugins.interstitials;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class AdMobProvider extends AdProvider {

    private static final String TAG = AdMobProvider.class.getSimpleName();
    private InterstitialAd interstitialAd;
    private AdListenerForwarder listenerForwarder;

    public AdMobProvider(final Context context, final String provider, final String adUnitId, @NonNull final AdListener listener) {
        super(context, provider, adUnitId);
        interstitialAd = new InterstitialAd(context);
        listenerForwarder = new AdListenerForwarder(listener);
        // The listener is set before any load, so load success or failure callbacks reach the
        // forwarder.
        interstitialAd.setAdListener(listenerForwarder);
        interstitialAd.setAdUnitId(getAdUnitId());
    }

    @Override
    public void loadAd() {
        // A plain request with no extra options set on the builder.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    @Override
    public boolean isLoading() {
        return interstitialAd.isLoading();
    }

    /**
     * Nothing to pause for this provider.
     */
    @Override
    public void pause() {
        //noop
    }

}
