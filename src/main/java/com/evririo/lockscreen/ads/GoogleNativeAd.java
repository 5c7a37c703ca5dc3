/*
 * Loads a Google Mobile Ads native ad, either app install or content, for the placement in its
 * NativeAdsData and shows it inside a container given by the caller. loadAd builds the loader and
 * request; when an ad arrives it is inflated into a layout chosen by ad size and, only if the
 * inherited state is still Request, reported to the listener and to onAdLoaded, and otherwise
 * removed again. Failures go through adListener, which counts retries, reports errors and tells
 * the listener whether more retries remain. release empties the container.
 */
package com.evririo.lockscreen.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.devoptions.LocationProvider;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.NativeAdsData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class GoogleNativeAd extends AbstractNativeAd {
    private static final String TAG = GoogleNativeAd.class.getSimpleName();

    private AbstractNativeAd.Listener listener;
    private ViewGroup adContainer;
    private Context mContext;
    private RelativeLayout nativeAdLayout;
    /**
     * Chooses both the layout in getLayoutResId and the dark or light star drawables for app
     * install ads.
     */
    AbstractNativeAd.NativeAdSize adSize;

    /**
     * Attached to the loader in loadAd; receives failures and open events for both ad formats.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger.e(TAG, "onAdFailedToLoad:" + errorCode);
            // The retry count is incremented before it is checked, so the first failure is seen as
            // count 1.
            incrementRetryCount();
            // Errors are reported only while a request is outstanding, not after the state has
            // moved on.
            if(getState() == NativeAdState.Request) {
                // Report error only on first retry unless every error is to be reported
                if (getRetryCount() == 1 || getAdLoader().isRetryReportEnabled() ) {
                    reportError(errorCode);
                }
            }

            setState(NativeAdState.Failed);
            if (listener != null) {
                // Example with maxRetry 3: the first two failures call onDismissed and the third
                // calls onError; with maxRetry 0 or less the first failure calls onError.
                if (getAdsData().getMaxRetry() > 0 && getRetryCount() < getAdsData().getMaxRetry()) {
                    listener.onDismissed();
                }else{
                    listener.onError(errorCode);
                }
            }
        }

        @Override
        public void onAdOpened() {
            // An opened ad is counted as an impression.
            GoogleNativeAd.this.onAdImpression();
        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdClosed() {
        }
    };

    public GoogleNativeAd(Context context, NativeAdsData adsData, AbstractNativeAd.NativeAdSize adSize, ViewGroup adContainer, AbstractNativeAd.Listener listener) {
        super(context, adsData);
        // Initializes the Mobile Ads SDK with the app id from the component provider before this
        // ad can load.
        MobileAds.initialize(context, Application.getInstance().getComponentProvider().adSettings.adMobAppId.get());

        mContext = context;
        this.listener = listener;
        this.adContainer = adContainer;
        this.adSize = adSize;

    }

    @Override
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    @Override
    public View getView() {
        return nativeAdLayout;
    }

    @Override
    public void release() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    @Override
    public void loadAd() {
        // The base class does its part of the load before the Google loader is built.
        super.loadAd();
        // Video ads start muted, the AdChoices icon goes in the top right corner, and the request
        // registers one test device id and passes the current location from LocationProvider.
        new AdLoader.Builder(mContext, getAdsData().getPlacementId())
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        // The ad is inflated into the container before the state check; if the
                        // state is no longer Request, release removes it again and the listener is
                        // not told.
                        inflateAppInstallAd(adContainer,appInstallAd, getLayoutResId(true));
                        if(getState() == NativeAdState.Request){
                            if(listener != null){
                                listener.onLoaded();
                            }
                            onAdLoaded();
                        }else{
                            release();
                        }
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        inflateContentAd(adContainer, contentAd, getLayoutResId(false));
                        if(getState() == NativeAdState.Request){
                            if(listener != null){
                                listener.onLoaded();
                            }
                            onAdLoaded();
                        }else{
                            release();
                        }
                    }
                })
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build())
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .build())
                .build()
                .loadAd(new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .setLocation(LocationProvider.getInstance().getLocation())
                        .build());
    }

    /**
     * Picks the layout for the current size and format; any size not listed returns 0.
     */
    public int getLayoutResId(boolean isAppInstall){
        int resId = 0;
        switch (adSize) {
            case Big:
                resId = isAppInstall ? R.layout.native_ad_layout_big_app : R.layout.native_ad_layout_big_content;
                break;
            case Small:
                resId = isAppInstall ? R.layout.native_ad_layout_small_app : R.layout.native_ad_layout_small_content;
                break;
            case Inline:
                resId = isAppInstall ? R.layout.native_ad_layout_inline_app : R.layout.native_ad_layout_inline_content;
                break;
        }
        return resId;
    }


    private void inflateAppInstallAd(ViewGroup container, NativeAppInstallAd nativeAppInstallAd, int layoutId) {
        if(container != null) {
            // Clears any ad already shown, so the container holds one ad at a time.
            container.removeAllViews();
        }
        // Inflated without attaching, so the layout is added to the container only after it has
        // been filled in.
        nativeAdLayout = (RelativeLayout) getInflater().inflate(layoutId,getAdContainer(), false);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) nativeAdLayout.findViewById(R.id.native_ad_layout);

        // Registers the asset views with the ad view so the SDK can track them; the same views are
        // filled in below.
        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));

        TextView titleTextView = (TextView)adView.findViewById(R.id.native_ad_title);
        TextView bodyTextView = (TextView)adView.findViewById(R.id.native_ad_body);
        Button buttonTextView = (Button)adView.findViewById(R.id.native_ad_call_to_action);
        ImageView appImageView = (ImageView)adView.findViewById(R.id.native_ad_app_image);
        titleTextView.setText(nativeAppInstallAd.getHeadline());
        bodyTextView.setText(nativeAppInstallAd.getBody());
        // The body view is disabled here, as are the body and media views of content ads.
        bodyTextView.setEnabled(false);
        buttonTextView.setText(nativeAppInstallAd.getCallToAction());
        if(appImageView != null){
            // Uses the first image of the ad and hides the image view when the ad has none.
            if(nativeAppInstallAd.getImages().size() > 0)
                appImageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
            else appImageView.setVisibility(View.GONE);
        }
        // A missing rating counts as 0, which leaves every star view untouched.
        double starRating = nativeAppInstallAd.getStarRating() != null ? nativeAppInstallAd.getStarRating() : 0;
        Integer[] startIds = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        // One iteration per whole or partial star. Example: a rating of 3.5 sets full stars at
        // indexes 0 to 2 and a half star at 3; a rating of 4 sets four full stars. The inline size
        // uses the dark drawables.
        for(int i = 0; i < starRating; i++){
            int drawableID = 0;
            if(adSize.equals(NativeAdSize.Inline)){
                drawableID = R.drawable.full_star_dark;
            }else{
                drawableID = R.drawable.full_star;
            }

            // True only for a fractional last star, where i is below the rating but i+1 is above
            // it.
            if(i < starRating && i+1 > starRating){// on last half star
                if(adSize.equals(NativeAdSize.Inline)){
                    drawableID = R.drawable.half_star_dark;
                }else{
                    drawableID = R.drawable.half_star;
                }
            }else if(i > starRating){
                if(adSize.equals(NativeAdSize.Inline)){
                    drawableID = R.drawable.empty_star_dark;
                }else{
                    drawableID = R.drawable.empty_star;
                }
            }
            ImageView ratingImage = (ImageView)adView.findViewById(startIds[i]);
            ratingImage.setImageDrawable(mContext.getResources().getDrawable(drawableID));
        }

        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks( new VideoController.VideoLifecycleCallbacks(){
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        if (vc.hasVideoContent()) {
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);

        // The filled layout is added last, after the ad object has been assigned to the ad view.
        if(container != null) {
            container.addView(nativeAdLayout);
        }
    }

    private void inflateContentAd(ViewGroup container, NativeContentAd nativeContentAd,int layoutId) {
        if(container != null) {
            container.removeAllViews();
        }
        // Same inflation as for app install ads, but the content layout also holds a MediaView
        // that is registered with the ad view; no image or stars are set.
        nativeAdLayout = (RelativeLayout) getInflater().inflate(layoutId,getAdContainer(), false);
        NativeContentAdView adView = (NativeContentAdView) nativeAdLayout.findViewById(R.id.native_ad_layout);

        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));

        MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
        mediaView.setEnabled(false);
        adView.setMediaView(mediaView);

        TextView titleTextView = (TextView)adView.findViewById(R.id.native_ad_title);
        TextView bodyTextView = (TextView)adView.findViewById(R.id.native_ad_body);
        bodyTextView.setEnabled(false);
        Button buttonTextView = (Button)adView.findViewById(R.id.native_ad_call_to_action);
        titleTextView.setText(nativeContentAd.getHeadline());
        bodyTextView.setText(nativeContentAd.getBody());
        buttonTextView.setText(nativeContentAd.getCallToAction());

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
        if(container != null) {
            container.addView(nativeAdLayout);
        }
    }


    /**
     * Turns a Google ad request error code into text for error reports; unknown codes keep their
     * number in the text.
     */
    @Override
    public String getReason(int errorCode) {
        String reason;
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                reason = "internal server error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                reason = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                reason = "network error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                reason = "no fill";
                break;
            default:
                reason = "unknown (" + errorCode + ")";
                break;
        }
        return reason;
    }
}
