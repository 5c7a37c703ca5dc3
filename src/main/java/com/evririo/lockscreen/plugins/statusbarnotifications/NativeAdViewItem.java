/*
 * Runs the same ad-loading flow as NativeAdNotification, but as a NotificationWrapper that keeps
 * its own view field. loadAd creates a new inline NativeAdLoader with this object as listener.
 * onLoaded stores the loader's view, and the ViewAdLoadListener then receives either success (code
 * 0, not failed) or the loader's error code. onDismissed simply loads a fresh ad. The listener
 * must be set before any callback arrives, and isLoaded and destroyAd need an earlier loadAd that
 * actually created a loader.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.evririo.lockscreen.ads.AbstractNativeAd;
import com.evririo.lockscreen.ads.NativeAdLoader;
import com.evririo.start.server.recommender.model.NativeAdsData;

public class NativeAdViewItem extends NotificationWrapper implements AbstractNativeAd.Listener {
    /**
     * Takes its name from NativeAdNotification, so any log line using TAG carries that class's
     * name.
     */
    private static final String TAG = NativeAdNotification.class.getSimpleName();

    private NativeAdLoader adLoader;
    private Context         mContext;
    private ViewAdLoadListener listener;
    private NativeAdsData adsData;
    /**
     * Holds the loaded ad view; it stays null until onLoaded runs, so getView returns null before
     * the first successful load.
     */
    private View mView;

    public interface ViewAdLoadListener {
        void onAdLoaded(NativeAdViewItem item, int errorCode, boolean isLoadFailed);
    }

    public NativeAdViewItem(@NonNull Context context, @NonNull NativeAdsData adsData) {
        this.mContext = context;
        this.adsData = adsData;
    }

    public void loadAd() {
        if (adsData != null && adsData.isEnabled()) {
           // Keeps the retry count across reloads, so a reload after onDismissed does not reset it
           // to 0.
           int retryCount = adLoader != null ? adLoader.getRetryCount() : 0;
            adLoader = new NativeAdLoader(mContext, adsData, AbstractNativeAd.NativeAdSize.Inline, null, this);
            adLoader.setRetryCount(retryCount);
            adLoader.loadAd();
        }
    }

    public void setListener(ViewAdLoadListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return mView;
    }

    /**
     * Requires loadAd to have created a loader.
     */
    public boolean isLoaded() {
           return adLoader.isLoaded();
    }

    public void destroyAd() {
        // Reports the current request to the loader as failed; throws NullPointerException if no
        // loader was ever created.
        adLoader.reportRequestFailed();
    }

    @Override
    public void onLoaded() {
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
