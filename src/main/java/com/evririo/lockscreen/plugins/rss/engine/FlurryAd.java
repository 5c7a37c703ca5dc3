package com.evririo.lockscreen.plugins.rss.engine;

import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;

/**
 * A Yahoo (Flurry) native ad shown as a feed entry.
 */
public class FlurryAd extends BaseAd<FlurryAdNative> {

    public FlurryAd(final FlurryAdNative nativeAd, final AdFetchListener listener) {
        super(nativeAd, listener);
    }

    @Override
    public void fetchAd() {
        content.setListener(new FlurryAdNativeListener() {
            @Override
            public void onFetched(final FlurryAdNative ad) {
                listener.onAdReady(FlurryAd.this);
            }

            @Override
            public void onError(final FlurryAdNative ad, final FlurryAdErrorType type, final int errorCode) {
                listener.onAdFailed(FlurryAd.this);
            }

            @Override
            public void onShowFullscreen(final FlurryAdNative ad) {
            }

            @Override
            public void onCloseFullscreen(final FlurryAdNative ad) {
            }

            @Override
            public void onAppExit(final FlurryAdNative ad) {
            }

            @Override
            public void onClicked(final FlurryAdNative ad) {
                if (clickListener != null) {
                    clickListener.onAdClicked(FlurryAd.this);
                }
            }

            @Override
            public void onImpressionLogged(final FlurryAdNative ad) {
            }
        });
        content.fetchAd();
    }

    @Override
    public boolean isValid() {
        return content.isReady();
    }

    @Override
    public AdTypes getAdType() {
        return AdTypes.YAHOO;
    }

    @Override
    public void setTrackingView(final View view) {
        content.setTrackingView(view);
    }

    @Override
    public void removeTrackingView() {
        content.removeTrackingView();
    }

    private String asset(final String name) {
        final FlurryAdNativeAsset asset = content.getAsset(name);
        return asset != null ? asset.getValue() : null;
    }

    @Override
    public String getClickUrl() {
        return "";
    }

    @Override
    public String getTitle() {
        return asset("headline");
    }

    @Override
    public String getDescription() {
        return asset("summary");
    }

    @Override
    public String getImageUrl() {
        return asset("secOrigImg");
    }

    @Override
    public String getSource() {
        return Application.getInstance().getString(R.string.notification_is_paid);
    }

    @Override
    public String getAdditionalInfoUrl() {
        return Application.getInstance().getString(R.string.yahoo_ad_additional_info);
    }
}
