/*
 * Shares one ad instance among all callers that ask for the same provider, unit id and preloading
 * flag. registerAd finds or creates a holder in a concurrent map and adds the caller's listener to
 * the holder's multiplexer. The ad itself is built with that multiplexer as its listener, so every
 * registered listener receives its events. unregisterAd removes a listener and drops the holder
 * once none remain. AdHolder is what callers keep to load, check and show the ad.
 */
package com.evririo.lockscreen.plugins.interstitials;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry of interstitial ads, ensuring only one instance of these is created per unique combination of constructor parameters.
 * Once {@link #unregisterAd(String, String, boolean, AdProvider.AdListener)} is called for the last registered listener,
 * the interstitial is removed from registry, thus allowing creation of a new instance on
 * the next {@link #registerAd(String, String, boolean, AdProvider.AdListener)}
 * call with the same parameters.
 */
class InterstitialRegistry {
	private static final String TAG = InterstitialRegistry.class.getSimpleName();

	/**
	 * Keyed by AdKey; each value pairs the ad with the multiplexer it reports to.
	 */
	private final ConcurrentMap<AdKey, AdHolder> adHolders = new ConcurrentHashMap<>();

	private final Context context;

	public InterstitialRegistry(final Context context) {
		this.context = context;
	}

	@NonNull
	public AdHolder registerAd(@NonNull final String provider, @NonNull final String unitId, final boolean isPreloading, final AdProvider.AdListener listener) {
		AdHolder holder = null;
		final AdKey mapKey = new AdKey(provider, unitId, isPreloading);
		// Get, else putIfAbsent, then get again. If another thread stored a holder first,
		// putIfAbsent keeps that one and the freshly built holder is thrown away. The loop also
		// retries if the entry vanishes between the put and the get.
		while (holder == null) {
			holder = adHolders.get(mapKey);
			if (holder == null) {
                adHolders.putIfAbsent(mapKey, createHolder(mapKey));
			}
		}
		// Added to the shared multiplexer, so every caller registered under the same key gets the
		// same ad events.
		holder.callbacks.addListener(listener);
		final AdProvider ad = holder.ad;
		Logger.debugFormat(TAG, "registerAndBuildAd: unitId=%s isPreload=%s ad=%s", unitId, isPreloading, ad);
		return holder;
	}

	@NonNull
	private AdHolder createHolder(final AdKey mapKey) {
		final AdHolder res;
		final AdListenerMultiplexer newCallbacks = new AdListenerMultiplexer();
        // Only a provider exactly equal to "WP" (case-sensitive) gets a WPInterstitialAd; any
        // other provider string gets an AdMobProvider.
        if (mapKey.isWpProvider()) {
            final WPInterstitialAd ad = new WPInterstitialAd(context, mapKey.provider, mapKey.unitId, newCallbacks);
            res = new AdHolder(ad, newCallbacks);
        } else {
            final AdMobProvider adMobProvider = new AdMobProvider(context, mapKey.provider, mapKey.unitId, newCallbacks);
            res = new AdHolder(adMobProvider, newCallbacks);
        }
		return res;
	}

	public void unregisterAd(final String provider, final String unitId, final boolean isPreloading, final AdProvider.AdListener listener) {
		final AdKey mapKey = new AdKey(provider, unitId, isPreloading);
		boolean released = false;
		AdHolder holder = adHolders.get(mapKey);
		if (holder != null) {
			holder.callbacks.removeListener(listener);
			// Checked after the removal: when this was the last listener the holder leaves the
			// map, and the next registerAd with the same key builds a new ad. An unknown key
			// changes nothing and logs released=false.
			final boolean noInterestedListeners = holder.callbacks.isEmpty();
			if (noInterestedListeners) {
				adHolders.remove(mapKey);
				released = true;
			}
		}
		Logger.debug(TAG, "unregister - destroyed interstitial=" + released);
	}

	private static class AdKey {

		private final String unitId;
		private final boolean preloading;
        private final String provider;

        public AdKey(final String provider, final String unitId, final boolean isPreloading) {
			this.unitId = unitId;
			this.preloading = isPreloading;
            this.provider = provider;
        }

        public boolean isWpProvider() {
            return "WP".equals(provider);
        }

        @Override
		public boolean equals(final Object that) {
			if (this == that) return true;
			if (that == null || getClass() != that.getClass()) return false;
            AdKey thatKey = (AdKey) that;
            // All three fields take part, and provider and unitId are dereferenced, so keys used
            // in the map need non-null strings.
            return this.provider.equals(thatKey.provider) &&
                this.preloading == thatKey.preloading &&
                this.unitId.equals(thatKey.unitId);
        }

		@Override
		public int hashCode() {
			// Uses the same three fields as equals, so equal keys hash alike. For example, string
			// hashes 3 and 5 give 15, and with preloading true 31*15+1 = 466.
			int result = unitId.hashCode() * provider.hashCode();
			result = 31 * result + (preloading ? 1 : 0);
			return result;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("{");
			sb.append("provider='").append(provider).append('\'');
			sb.append("unitId='").append(unitId).append('\'');
			sb.append(", isPreloading=").append(preloading);
			sb.append('}');
			return sb.toString();
		}
	}

	static class AdHolder {
		private final AdProvider ad;
		private final AdListenerMultiplexer callbacks;

		public AdHolder(@NonNull final AdProvider ad, @NonNull final AdListenerMultiplexer callbacks) {
			this.ad = ad;
			this.callbacks = callbacks;
		}

		/**
		 * Puts the multiplexer into exclusive mode for this listener and hands back the ad;
		 * releaseCallbacks is the matching call that exits that mode.
		 */
		public AdProvider addListener(final AdProvider.AdListener listener) {
			callbacks.enterExclusiveMode(listener);
			return ad;
		}

		public void releaseCallbacks() {
			callbacks.exitExclusiveMode();
		}

		public boolean isLoading() {
			return ad.isLoading();
		}

		public void loadAd() {
			// A NullPointerException from the provider is logged and turned into a load failure
			// with code 0, sent through the multiplexer, so registered listeners hear of the
			// failure instead of the app crashing.
			try {
				ad.loadAd();
			} catch (NullPointerException e) {
				Logger.i(TAG, "loadAd: ", e);
				callbacks.onAdFailedToLoad(0);
			}
		}

		public boolean isLoaded() {
			return ad.isLoaded();
		}

		public void showAd() {
			ad.show();
		}
	}

}
