/*
 * Wraps an inline native ad as a list entry of type 4 so it can sit among ordinary notifications.
 * loadAd builds a fresh NativeAdLoader on every call and passes this object as its listener. The
 * loader's callbacks then copy the ad view into mView and report success or an error code through
 * AdLoadListener. setListener must be called before any callback arrives, because the callbacks
 * use the listener without a null check.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.ads.AbstractNativeAd;
import com.evririo.lockscreen.ads.NativeAdLoader;
import com.evririo.start.server.recommender.model.NativeAdsData;

/**
 * Native ad implementation for NotificationItem
 */
public class NativeAdNotification extends NotificationItem implements AbstractNativeAd.Listener {
    private static final String TAG = NativeAdNotification.class.getSimpleName();

	private NativeAdLoader adLoader;
    private Context mContext;
    private AdLoadListener listener;
    private NativeAdsData adsData;

    public interface AdLoadListener {
		void onAdLoaded(NativeAdNotification item, int errorCode, boolean isLoadFailed);
	}

	public NativeAdNotification(@NonNull Context context, @NonNull NativeAdsData adsData) {
		this.mContext = context;
		this.adsData = adsData;
		mType = 4;
	}

	public void loadAd() {
		if (adsData != null && adsData.isEnabled()) {
			// Carries the retry count over from the previous loader, so only the very first load
			// starts at 0 and a reload after dismissal continues counting.
			int retryCount = adLoader != null ? adLoader.getRetryCount() : 0;
			adLoader = new NativeAdLoader(mContext, adsData, AbstractNativeAd.NativeAdSize.Inline, null, this);
			adLoader.setRetryCount(retryCount);
			adLoader.loadAd();
		}
	}

	public void setListener(AdLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Requires loadAd to have created a loader.
	 */
	public boolean isLoaded() {
		// Throws NullPointerException if loadAd never created a loader, for example when the ads
		// data was disabled.
		return adLoader.isLoaded();
	}

	public void destroyAd() {
		adLoader.reportRequestFailed();
	}

	@Override
	public void onLoaded() {
		// The view must be stored before the listener runs, because the adapter inserts
		// item.getView() into the container from that callback.
		mView = adLoader.getView();
		listener.onAdLoaded(this, 0, false);
	}

	@Override
	public void onDismissed() {
		loadAd();
	}

	@Override
	public void onError(int errorCode) {
		listener.onAdLoaded(this, errorCode, true);
	}
}
