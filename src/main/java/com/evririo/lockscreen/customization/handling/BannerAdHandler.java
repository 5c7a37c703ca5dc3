/*
 * Turns a "BANNER_AD" setter into a stored banner ad. The base class parses the JSON into
 * BannerAdData and verifies it, then applyData passes the data and the setter's enable flag to
 * BannerAdStore.
 */
package com.evririo.lockscreen.customization.handling;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.ads.BannerAdStore;
import com.evririo.start.server.recommender.model.BannerAdData;
import com.evririo.start.server.recommender.model.GeneralSetter;

import java.util.concurrent.ExecutionException;

public class BannerAdHandler extends AbstractSetterHandler<BannerAdData> {

    private BannerAdStore adController;

    @NonNull
    @Override
    public String getDataType() {
        return super.getDataType();
    }

    public BannerAdHandler(BannerAdStore adController) {
        super(BannerAdData.class, "BANNER_AD");
        this.adController = adController;
    }

    @Override
    protected void applyData(@NonNull BannerAdData data, @NonNull GeneralSetter generalSetter)
        throws ExecutionException {
        applyBannerAd(data, generalSetter);
    }

    protected void applyBannerAd(@NonNull BannerAdData data, @NonNull GeneralSetter generalSetter)
        throws ExecutionException {
        // persistBannerAd is called for enabled and disabled setters alike, so the enable flag is
        // handed to the store rather than deciding here whether anything is saved.
        adController.persistBannerAd(data, generalSetter.isEnable());
    }
}
