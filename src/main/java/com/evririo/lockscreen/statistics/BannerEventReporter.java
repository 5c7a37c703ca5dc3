/*
 * Turns each banner listener callback into one registerEvent call on the EventSink given at
 * construction, always under the category "Banner Actions". Arguments go in by position: the
 * creative block ID fills the packageName slot, the placement key fills val4, the URL fills val5
 * and an interstitial label fills val7, with isFlurry and isForBi true in every call. The
 * callbacks differ only in event name, in how the URL is passed and in the addConnectionDate flag.
 */
package com.evririo.lockscreen.statistics;

import android.support.annotation.NonNull;

/**
 * Reports banner events to analytics/statistics server
 *
 * @see BannerEventListener
 */
class BannerEventReporter implements BannerEventListener {
    private EventSink reporter;

    /**
     * Creates reporter to be used for reporting banner events
     */
    public BannerEventReporter(EventSink reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onFailedToLoad(String creativeBlockId, String placementKey, String url,boolean interstitial) {
        String interstitialStr = interstitialLabel(interstitial);

        // The URL goes through GA.encodeUrl before it reaches the val5 slot; onImpression and
        // onRequestAd do the same, while onClose and onFailedToDisplay pass it unchanged.
        reporter.registerEvent(
                "Banner Actions",
                "Failed to load",
                creativeBlockId,
                placementKey,
                GA.encodeUrl(url),
                interstitialStr,
                true,
                true,
                false);
    }

    @Override
    public void onClose(String creativeBlockId,String placementKey, String url,boolean interstitial) {
        String interstitialStr = interstitialLabel(interstitial);

        reporter.registerEvent(
                "Banner Actions",
                "Close",
                creativeBlockId,
                placementKey,
                url,
                interstitialStr,
                true,
                true,
                false);
    }

    @Override
    public void onClick(String creativeBlockId,String placementKey,boolean interstitial) {
        String interstitialStr = interstitialLabel(interstitial);

        // A click has no URL parameter, so val5 is the empty string, and this is the only banner
        // event that sets addConnectionDate to true.
        reporter.registerEvent(
                "Banner Actions",
                "Click",
                creativeBlockId,
                placementKey,
                "",
                interstitialStr,
                true,
                true,
                true);
    }

    @Override
    public void onImpression(String creativeBlockId,String placementKey, String url,boolean interstitial) {
        String interstitialStr = interstitialLabel(interstitial);

        reporter.registerEvent(
                "Banner Actions",
                "Impression",
                creativeBlockId,
                placementKey,
                GA.encodeUrl(url),
                interstitialStr,
                true,
                true,
                false);
    }

    @Override
    public void onRequestAd(String creativeBlockId,String placementKey, String url,boolean interstitial) {
        String interstitialStr = interstitialLabel(interstitial);

        reporter.registerEvent(
                "Banner Actions",
                "Request ad",
                creativeBlockId,
                placementKey,
                GA.encodeUrl(url),
                interstitialStr,
                true,
                true,
                false);
    }

    @Override
    public void onFailedToDisplay(String creativeBlockId,String placementKey, String url,boolean interstitial) {
        String interstitialStr = interstitialLabel(interstitial);

        reporter.registerEvent(
                "Banner Actions",
                "Failed to display",
                creativeBlockId,
                placementKey,
                url,
                interstitialStr,
                true,
                true,
                false);
    }

    @NonNull
    private static String interstitialLabel(boolean interstitial) {
        // True maps to "Interstitial" and false to "Interstitial rt", so callers pass true for a
        // regular interstitial and false for the rt kind.
        return interstitial ? "Interstitial" : "Interstitial rt";
    }


}
