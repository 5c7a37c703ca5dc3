package com.evririo.lockscreen.plugins.rss.engine;

import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * A Facebook native ad shown as a feed entry.
 */
public class FacebookAd extends BaseAd<NativeAd> {

    public FacebookAd(final NativeAd nativeAd, final AdFetchListener listener) {
        super(nativeAd, listener);
    }

    @Override
    public void fetchAd() {
        content.setAdListener(new AdListener() {
            @Override
            public void onError(final Ad ad, final AdError adError) {
                listener.onAdFailed(FacebookAd.this);
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                listener.onAdReady(FacebookAd.this);
            }

            @Override
            public void onAdClicked(final Ad ad) {
                if (clickListener != null) {
                    clickListener.onAdClicked(FacebookAd.this);
                }
            }
        });
        content.loadAd();
    }

    public boolean isLoaded() {
        return content.isAdLoaded();
    }

    @Override
    public boolean isValid() {
        return content.isAdLoaded();
    }

    @Override
    public AdTypes getAdType() {
        return AdTypes.FACEBOOK;
    }

    @Override
    public void setTrackingView(final View view) {
        content.registerViewForInteraction(view);
    }

    @Override
    public void removeTrackingView() {
        content.unregisterView();
    }

    @Override
    public String getClickUrl() {
        return "";
    }

    @Override
    public String getTitle() {
        return content.getAdTitle();
    }

    @Override
    public String getDescription() {
        return content.getAdBody();
    }

    @Override
    public String getImageUrl() {
        return content.getAdCoverImage() != null ? content.getAdCoverImage().getUrl() : null;
    }

    @Override
    public String getSource() {
        return Application.getInstance().getString(R.string.notification_is_paid);
    }

    @Override
    public String getAdditionalInfoUrl() {
        return Application.getInstance().getString(R.string.facebook_ad_additional_info);
    }
}
