package com.evririo.lockscreen.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.lockscreen.plugins.nativeads.NativeAdLoader;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.NativeAdsData;

/**
 * One native ad of an ad network: its request state, its retry count and the view it fills.
 */
public abstract class AbstractNativeAd {

    private static final String TAG = AbstractNativeAd.class.getSimpleName();

    public enum NativeAdSize { Big, Small, Inline }

    public enum NativeAdState { Idle, Request, Loaded, Failed }

    /** Told when the ad is loaded, when it failed but may be retried, and when it failed for good. */
    public interface Listener {
        void onLoaded();

        void onDismissed();

        void onError(int errorCode);
    }

    private final Context context;
    private final NativeAdsData adsData;
    private final NativeAdLoader adLoader;
    private NativeAdState state = NativeAdState.Idle;
    private int retryCount;

    protected AbstractNativeAd(Context context, NativeAdsData adsData) {
        this.context = context;
        this.adsData = adsData;
        this.adLoader = new NativeAdLoader(context);
    }

    /** The native ad feature flags. */
    public NativeAdLoader getAdLoader() {
        return adLoader;
    }

    public NativeAdState getState() {
        return state;
    }

    public void setState(NativeAdState state) {
        this.state = state;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public NativeAdsData getAdsData() {
        return adsData;
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

    public void reportError(int errorCode) {
        Logger.warn(TAG, adsData.getSetterName() + ": native ad failed: " + getReason(errorCode));
    }

    public void notifyAdLoaded() {
        onAdLoaded();
    }

    public void onAdLoaded() {
        state = NativeAdState.Loaded;
    }

    public void onAdImpression() {
        Logger.debug(TAG, adsData.getSetterName() + ": native ad impression");
    }

    /** Starts a request; subclasses then ask their network. */
    public void loadAd() {
        state = NativeAdState.Request;
    }

    public abstract View getView();

    public abstract void release();

    public abstract ViewGroup getAdContainer();

    public abstract String getReason(int errorCode);
}
