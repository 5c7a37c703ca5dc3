// Stand-in for Google Mobile Ads (play-services-ads, not served): a content ad. No ad loads, so none is
// ever made.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
