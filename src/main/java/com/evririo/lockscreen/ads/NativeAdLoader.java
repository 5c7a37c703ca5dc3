package com.evririo.lockscreen.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.NativeAdsData;

/**
 * Loads one native ad from the network its configuration names: AdMob through
 * {@link GoogleNativeAd}, any other through {@link FacebookNativeAd}.
 */
public class NativeAdLoader {

    private static final String TAG = NativeAdLoader.class.getSimpleName();

    private final AbstractNativeAd nativeAd;
    private String adName = TAG;

    public NativeAdLoader(Context context, NativeAdsData adsData, AbstractNativeAd.NativeAdSize size,
                          ViewGroup container, AbstractNativeAd.Listener listener) {
        if (AdTypes.ADMOB.getValue().equalsIgnoreCase(adsData.getAdType())) {
            nativeAd = new GoogleNativeAd(context, adsData, size, container, listener);
        } else {
            nativeAd = new FacebookNativeAd(context, adsData, size, container, listener);
        }
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public int getRetryCount() {
        return nativeAd.getRetryCount();
    }

    public void setRetryCount(int retryCount) {
        nativeAd.setRetryCount(retryCount);
    }

    public void loadAd() {
        Logger.debug(TAG, adName + ": loading");
        nativeAd.loadAd();
    }

    public boolean isLoaded() {
        return nativeAd.getState() == AbstractNativeAd.NativeAdState.Loaded;
    }

    /** The ad is no longer wanted: a pending request ends as failed and its views go. */
    public void reportRequestFailed() {
        if (nativeAd.getState() == AbstractNativeAd.NativeAdState.Request) {
            Logger.debug(TAG, adName + ": request dropped");
            nativeAd.setState(AbstractNativeAd.NativeAdState.Failed);
        }
        nativeAd.release();
    }

    public View getView() {
        return nativeAd.getView();
    }

    public void release() {
        nativeAd.release();
    }

    public ViewGroup getAdContainer() {
        return nativeAd.getAdContainer();
    }
}
