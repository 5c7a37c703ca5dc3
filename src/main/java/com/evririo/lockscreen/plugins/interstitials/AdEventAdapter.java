/*
 * Adapts Saggitarius advert callbacks to a single AdProvider.AdListener and keeps the factory
 * handed over on load, so package code can reach it through getAdvert. Load failures become
 * numeric error codes, and close and leave-application events pass straight through.
 */
package com.evririo.lockscreen.plugins.interstitials;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import pl.melnolia.saggitarius.factory.ISaggitariusFactory;
import pl.melnolia.saggitarius.listener.AdEventListener;
import pl.melnolia.saggitarius.listener.AdvertError;

/**
 * Forwards Saggitarius advert events to one AdListener, which must be non-null at
 * construction. Clicks are not forwarded.
 */
class AdEventAdapter implements AdEventListener {
    private final AdProvider.AdListener listener;
    /**
     * Null until onAdvertLoaded runs, so getAdvert returns null before the first successful load.
     */
    private ISaggitariusFactory advert;

    public AdEventAdapter(@NonNull final AdProvider.AdListener listener) {
        this.listener = com.google.common.base.Preconditions.checkNotNull(listener);
    }

    protected ISaggitariusFactory getAdvert() {
        return advert;
    }

    @Override
    public void onAdvertError(@Nullable final AdvertError advertError) {
        // A null error still reports a failure, using the fixed code -5 in place of the SDK's
        // code.
        if (advertError != null) {
            listener.onAdFailedToLoad(advertError.getmErrorCode());
        } else {
            listener.onAdFailedToLoad(-5);
        }
    }

    @Override
    public void onAdvertLoaded(final ISaggitariusFactory factory) {
        // Stored before the listener is told, so a listener that calls getAdvert inside onAdLoaded
        // already sees the new factory.
        advert = factory;
        listener.onAdLoaded();
    }

    @Override
    public void onAdvertClicked() {

    }

    public void onAdOpened() {
        listener.onAdOpened();
    }

    @Override
    public void onAdvertClosed() {
        listener.onAdClosed();
    }

    @Override
    public void onAdvertLeftApplication() {
        listener.onAdLeftApplication();
    }

}
