package com.evririo.lockscreen.plugins.interstitials;

import android.support.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.common.base.Preconditions;

/**
 * Forwards each Google Mobile Ads AdListener callback one-to-one to AdListener, so the rest
 * of the package does not depend on the SDK listener type.
 */
class AdListenerForwarder extends AdListener {

    private static final String TAG = AdListenerForwarder.class.getSimpleName();
    @NonNull
    private final AdProvider.AdListener listener;

    public AdListenerForwarder(@NonNull AdProvider.AdListener listener) {
        // Fails at construction with a NullPointerException instead of on the first ad callback.
        this.listener = Preconditions.checkNotNull(listener);
    }

    @Override
    public void onAdClosed() {
        listener.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(final int i) {
        listener.onAdFailedToLoad(i);
    }

    @Override
    public void onAdLeftApplication() {
        listener.onAdLeftApplication();
    }

    @Override
    public void onAdOpened() {
        listener.onAdOpened();
    }

    @Override
    public void onAdLoaded() {
        listener.onAdLoaded();
    }
}
