// Stand-in for Google Mobile Ads (play-services-ads, not served): initialization keeps the app id only.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
