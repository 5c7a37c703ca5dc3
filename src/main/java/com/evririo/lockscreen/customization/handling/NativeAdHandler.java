/*
 * Handles "NATIVE_AD" setters. Once the base class has parsed and verified the JSON as
 * NativeAdsData, the whole object is handed to NativeAdStore to persist.
 */
package com.evririo.lockscreen.customization.handling;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.ads.NativeAdStore;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.evririo.start.server.recommender.model.NativeAdsData;

import java.util.concurrent.ExecutionException;

public class NativeAdHandler extends AbstractSetterHandler<NativeAdsData> {

    private NativeAdStore nativeAdController;

    /**
     * Returns the "NATIVE_AD" string given to the base constructor.
     */
    @NonNull
    @Override
    public String getDataType() {
        return super.getDataType();
    }

    public NativeAdHandler(NativeAdStore nativeAdController) {
        super(NativeAdsData.class, "NATIVE_AD");
        this.nativeAdController = nativeAdController;
    }

    @Override
    protected void applyData(@NonNull NativeAdsData data, @NonNull GeneralSetter generalSetter) throws ExecutionException {
        applyNativeAd(data, generalSetter);
    }

    protected void applyNativeAd(@NonNull NativeAdsData data, @NonNull GeneralSetter generalSetter)
        throws ExecutionException {
        // Unlike BannerAdHandler, this does not pass on the setter's enable flag; only the parsed
        // data reaches the store.
        nativeAdController.persistConfiguration(data);
    }

}
