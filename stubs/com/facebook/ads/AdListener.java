// Stand-in for Facebook Audience Network 4.x (the served 5.x lacks these calls): what an ad reports.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
