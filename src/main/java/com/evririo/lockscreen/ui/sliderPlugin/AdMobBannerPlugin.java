/*
 * Shows an AdMob banner inside the slider banner frame; the frame is built on the first show, and
 * built again on the first show after each release. show checks the shown, load-failed and
 * monetization flags, builds the views through createBannerView, then hands the AdView to the
 * inherited showBanner. The ad listener then drives state: a failed load sets the flag that blocks
 * later shows, a successful load reports at most one impression per AdView, and opening the ad
 * reports a click. release schedules destruction of the current AdView and clears the field, so
 * the next show builds a new one.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

@SuppressLint("WrongCall")
public class AdMobBannerPlugin extends BannerPlugin {
    private static final String TAG = AdMobBannerPlugin.class.getSimpleName();

    /**
     * Null until createBannerView runs and again after release; show uses null here to decide
     * whether to build a new banner.
     */
    private AdView adView;
    private String mAdUnitId;

    /**
     * Keeps repeated onAdLoaded callbacks for the same AdView from reporting more than one
     * impression.
     */
    private boolean impressionReported;

    /**
     * Only stores the ad unit id; no view is built and no request is sent until show or
     * getBannerView triggers createBannerView.
     */
    public AdMobBannerPlugin(Context context, int id, String provider, final String pluginId, String sliderId, String adUnitId) {
        super(context, id, provider, pluginId, sliderId);
        mAdUnitId = adUnitId;
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Marking the failure makes later show calls return early until setLoadFailed(false)
            // is called, for example by setSliderViewController.
            AdMobBannerPlugin.this.setLoadFailed(true);
            if (getBannerListener() != null) {
                getBannerListener().onLoadFailed();
            } else {
                // Without a listener a shown banner hides itself at once, which unregisters it and
                // runs hideNow, whose UI runnable ends in release.
                hide(false);
            }
            reportAdError(errorCode);
        }

        @Override
        public void onAdLoaded() {
            AdMobBannerPlugin.this.setLoadFailed(false);
            if (getBannerListener() != null) {
                // With a listener, only the impression is reported here, inside the listener's UI
                // callback; the view is not shown again from this path.
                getBannerListener().postToUi(new Runnable() {

                    @Override
                    public void run() {
                        // Reports at most one impression per created AdView; the flag is reset in
                        // createBannerView.
                        if (!impressionReported) {
                            // Impression
                            GA.getInstance(getContext()).reportBannerImpressionDetails(mPluginId,
                                    getSliderId(), getProvider(),
                                    "Banner");
                            impressionReported = true;
                        }
                    }
                });
            } else {
                // Without a listener the first load re-runs showBanner, which makes the views
                // visible only if the banner is still shown and not failed, and otherwise hides
                // the container.
                if (!impressionReported) {
                    // Show
                    showBanner(adView);
                    // Impression
                    GA.getInstance(getContext()).reportBannerImpressionDetails(mPluginId,
                            getSliderId(), getProvider(),
                            "Banner");
                    impressionReported = true;
                }
            }
        }

        @Override
        public void onAdOpened() {
            // Opening the ad is reported as a banner click.
            GA.getInstance(getContext()).reportBannerClickWithFlags(mPluginId,
                    getSliderId(), "", "Banner");
        }

    };

    @Override
    @SuppressLint("DefaultLocale")
    public void show(boolean animate) {
        // Repeated calls while shown are ignored, and a failed load blocks showing until the flag
        // is reset.
        if (isShown() || isLoadFailed()) {
            return;
        }

        if (!isMonetizationEnabled()) {
            Logger.d(TAG, "show() - MonetizationAsset is NOT enabled! return!");
            return;
        }

        // Must come before showBanner, which only makes the views visible when isShown is true; it
        // also registers this banner with the web view consumers manager.
        setShown(true);

        if (adView == null) {
            // Views start GONE. The monetization check above means createBannerView does not
            // return early here.
            createBannerView();
            bannerView.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }

        // For an existing adView this re-shows the container; for a new one the ad is still
        // loading, yet showBanner makes the views visible right away.
        showBanner(adView);
    }

    @Override
    public void release() {
        // Destroy the adView in 2 seconds
        if (adView != null) {
            // Captured in a final local because the field is cleared below, before the delayed
            // destroy runs.
            final AdView avt = adView;
            Runnable destroyOperation = new Runnable() {
                @Override
                public void run() {
                    avt.destroy();
                }
            };

            // Destruction runs 2000 ms later on the UI thread, while the field is cleared at once
            // so the next show builds a fresh AdView.
            ExecutorsController.INSTANCE.UI_THREAD.postDelayed(destroyOperation, 2000);
        }
        adView = null;
    }

    @Override
    protected void createBannerView() {

        if (!isMonetizationEnabled()) {
            Logger.d(TAG, "createBannerView() - MonetizationAsset is NOT enabled! return!");
            return;
        }

        // The inflated layout is the outer banner frame; the AdView goes into a separate centered
        // container, and both are handed to ViewUtils.addBanner with the starter configuration.
        bannerView = (LinearLayout) View.inflate(mContext, R.layout.admob_banner_layout, null);

        LinearLayout bannerContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        bannerContainer.setOrientation(LinearLayout.VERTICAL);
        bannerContainer.setBackgroundResource(R.color.banner_background);
        bannerContainer.setGravity(Gravity.CENTER);
        bannerContainer.setLayoutParams(params);

        adView = new AdView(mContext);
        bannerContainer.addView(adView);

        ViewUtils.addBanner(slidingChild, bannerView, bannerContainer, getStarterConfig(), true);
        slidingChild.setView(bannerView);

        // Size, ad unit id and listener are all set before loadAd, which the AdMob SDK needs for
        // the size and unit id.
        adView.setAdSize(AdSize.BANNER);
        
        Logger.d(TAG, "createBannerView: adUnitId=" + mAdUnitId);
        adView.setAdUnitId(mAdUnitId);
        adView.setAdListener(adListener);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Reset just before loadAd so the first onAdLoaded for this new AdView reports an
        // impression.
        impressionReported = false; 

        adView.loadAd(adRequestBuilder.build());
    }

    private void reportAdError(int errorCode) {
        String description;

        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                description = "internal server error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                description = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                description = "network error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                description = "no fill";
                break;
            default:
                // Unlisted codes keep their number in the text, for example 42 becomes "unknown
                // (42)".
                description = "unknown (" + errorCode + ")";
                break;
        }

        String pluginType = "Banner";

        GA.getInstance(mContext).reportBannerLoadFailed(mPluginId, getSliderId(), description, pluginType);
    }
}
