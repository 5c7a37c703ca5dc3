/*
 * Loads a Facebook Audience Network native ad for the placement given in NativeAdsData and shows
 * it in a layout chosen by NativeAdSize. The constructor sets the SDK's video autoplay flags from
 * the ad loader and attaches adListener, and loadAd starts the request, caching media when the
 * loader enables it. When the SDK reports a load, the listener inflates the layout into the
 * container, binds the ad's text, media and AdChoices icon, and registers the clickable views. It
 * notifies the callback only while the ad is still in the Request state, and otherwise releases
 * the view. On errors it counts retries, then tells the callback to dismiss while retries remain
 * or passes on the error code.
 */
package com.evririo.lockscreen.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.NativeAdsData;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAd extends AbstractNativeAd {

    private static final String TAG = FacebookNativeAd.class.getSimpleName();

    private int mLayoutResource;

    private Context mContext;

    private RelativeLayout adLayout;

    private NativeAd nativeAd;

    private ViewGroup container;

    private Listener callback;

    public FacebookNativeAd(Context context,
                            NativeAdsData adsData,
                            NativeAdSize nativeAdSize,
                            ViewGroup viewContainer,
                            Listener listener) {
        super(context, adsData);
        // AdSettings methods are static, so these flags are not tied to this instance. Autoplay is
        // on when either Wi-Fi or cellular autoplay is allowed, and on mobile data only when
        // cellular is allowed.
        AdSettings.setVideoAutoplay(getAdLoader().isAutoplayWifiEnabled() || getAdLoader().isAutoplayCellularEnabled());
        AdSettings.setVideoAutoplayOnMobile(getAdLoader().isAutoplayCellularEnabled());
        this.mContext = context;
        this.callback = listener;
        this.nativeAd = new NativeAd(context, adsData.getPlacementId());
        nativeAd.setAdListener(adListener);
        this.container = viewContainer;
        switch (nativeAdSize) {
            case Big:
                mLayoutResource = R.layout.facebook_native_ad_layout_big;
                break;

            case Small:
                mLayoutResource = R.layout.facebook_native_ad_layout_small;
                break;

            case Inline:
                mLayoutResource = R.layout.facebook_native_ad_layout_inline;
                break;
        }

    }

    /**
     * The retry count rises before it is checked, so the first failure sees 1. With maxRetry 3,
     * failures 1 and 2 call onDismissed and failure 3 calls onError; with maxRetry 0, every
     * failure calls onError. The error is reported only if the state was still Request before it
     * is set to Failed.
     */
    private AdListener adListener = new AbstractAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.e(TAG, adError.getErrorMessage());
            incrementRetryCount();
            if (getState() == NativeAdState.Request) {
                // report the error on the first attempt, or always when so configured
                if ((getRetryCount() == 1) || getAdLoader().isRetryReportEnabled()) {
                    reportError(adError.getErrorCode());
                }
            }
            setState(NativeAdState.Failed);
            if (callback != null) {
                if (getAdsData().getMaxRetry() > 0
                    && getRetryCount() < getAdsData().getMaxRetry()) {
                    callback.onDismissed();
                } else {
                    callback.onError(adError.getErrorCode());
                }
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.debug(TAG, "onAdLoaded:" + ad);
            // Inflated without attaching, then added by hand only when a container exists; with no
            // container the view is still built and getView returns it.
            adLayout = (RelativeLayout) getInflater().inflate(mLayoutResource, container, false);
            if (container != null) {
                container.removeAllViews();
                container.addView(adLayout);
            }
            // Each of the three layouts must contain these views and the media and AdChoices
            // containers below, since the results are used without null checks.
            TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
            TextView nativeAdBody = adLayout.findViewById(R.id.native_ad_body);
            Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);

            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdBody.setText(nativeAd.getAdBody());
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

            MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
            nativeAdMedia.setNativeAd(nativeAd);

            // Add the Native AdChoices icon
            LinearLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(mContext, nativeAd, true);
            adChoicesContainer.addView(adChoicesView);

            List<View> clickableList = new ArrayList<>();
            clickableList.add(nativeAdTitle);
            clickableList.add(nativeAdCallToAction);
            clickableList.add(nativeAdMedia);
            // Only the title, call-to-action button and media view respond to clicks; the body
            // text does not.
            nativeAd.registerViewForInteraction(adLayout, clickableList);
            // If the state left Request while the ad was loading, the view just built is released
            // instead of being reported as loaded.
            if (getState() == NativeAdState.Request) {
                if (callback != null) {
                    callback.onLoaded();
                }
                notifyAdLoaded();
            } else {
                release();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // A click is passed to onAdImpression; the SDK's own impression callback is not
            // overridden in this listener.
            onAdImpression();
        }

    };

    @Override
    public void loadAd() {
        // The base class's loadAd runs before the SDK request is started.
        super.loadAd();
        if (getAdLoader().isCacheEnabled()) {
            nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        } else {
            nativeAd.loadAd();
        }
    }

    @Override
    public View getView() {
        return adLayout;
    }

    /**
     * Unregistering removes the SDK's click handling and the container is emptied, but adLayout is
     * kept, so getView still returns the old view.
     */
    @Override
    public void release() {
        nativeAd.unregisterView();
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    public ViewGroup getAdContainer() {
        return container;
    }

    /**
     * Turns SDK error codes into text for reports: 1001 gives "no fill", 2000 and 2001 give
     * "internal server error", and an unlisted code such as 42 gives "unknown (42)".
     */
    @Override
    public String getReason(int errorCode) {
        String reason;
        switch (errorCode) {
            case 1001:
                reason = "no fill";
                break;
            case 2000:
            case 2001:
                reason = "internal server error";
                break;
            case 1000:
                reason = "network error";
                break;
            default:
                reason = "unknown (" + errorCode + ")";
                break;
        }
        return reason;
    }

}
