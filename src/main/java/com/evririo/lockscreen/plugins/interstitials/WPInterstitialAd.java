package com.evririo.lockscreen.plugins.interstitials;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.utils.Logger;

import java.util.EnumSet;
import java.util.HashMap;

import pl.melnolia.saggitarius.constructor.SaggitariusAdvert;
import pl.melnolia.saggitarius.core.Saggitarius;
import pl.melnolia.saggitarius.core.SaggitariusConfig;
import pl.melnolia.saggitarius.handler.SaggitariusHandlerAutomatic;
import pl.melnolia.saggitarius.pojo.Response;
import pl.melnolia.saggitarius.pojo.adverts.AdvertType;

/**
 * Interstitial of the "WP" provider, loaded through the Saggitarius SDK. The unit id is the
 * SDK's numeric advert id; the SDK's events reach the listener through {@link AdEventAdapter}.
 */
class WPInterstitialAd extends AdProvider {

    private static final String TAG = WPInterstitialAd.class.getSimpleName();

    private final AdEventAdapter adapter;
    private final HashMap<String, EnumSet<AdvertType.ADVERT_TYPE>> slotAdvertTypes = new HashMap<>();
    private volatile boolean loading;

    public WPInterstitialAd(final Context context, final String provider, final String adUnitId,
                            @NonNull final AdListener listener) {
        super(context, provider, adUnitId);
        adapter = new AdEventAdapter(new AdListener() {
            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorState) {
                loading = false;
                listener.onAdFailedToLoad(errorState);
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
                loading = false;
                listener.onAdLoaded();
            }
        });
    }

    @Override
    public void loadAd() {
        final int rekId;
        try {
            rekId = Integer.parseInt(getAdUnitId());
        } catch (NumberFormatException ex) {
            // "invalid request"
            adapter.onAdvertError(null);
            return;
        }
        loading = true;
        final SaggitariusConfig config = new SaggitariusConfig(getContext().getApplicationContext(), rekId, null, "");
        Saggitarius.getInstance().prepareAdvert(getContext().getApplicationContext(), config,
                new SaggitariusHandlerAutomatic(slotAdvertTypes) {
                    @Override
                    public void onAdvert(final SaggitariusAdvert advert, final String slot, final Response response) {
                        // The advert hands its factory to the adapter (onAdvertLoaded); show() uses it.
                        advert.showAdvert(slot, null, adapter);
                    }

                    @Override
                    public void onAdvertNotHandled(String slot, AdvertType.ADVERT_TYPE type) {
                        Logger.debug(TAG, "onAdvertNotHandled: " + slot + " " + type);
                    }

                    @Override
                    public void onAdvertError(Exception exception) {
                        adapter.onAdvertError(null);
                    }
                })
                .loadAdvert();
    }

    @Override
    public void show() {
        if (adapter.getAdvert() != null) {
            adapter.getAdvert().showAdvert();
            adapter.onAdOpened();
        }
    }

    @Override
    public boolean isLoaded() {
        return adapter.getAdvert() != null;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void pause() {
        // nothing to pause
    }
}
