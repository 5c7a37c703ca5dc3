// Stand-in for Facebook Audience Network 4.x (the served 5.x lacks these calls): process-wide ad settings.
package com.facebook.ads;

public final class AdSettings {
    private static boolean videoAutoplay;
    private static boolean videoAutoplayOnMobile;

    private AdSettings() {
    }

    public static void setVideoAutoplay(boolean autoplay) {
        videoAutoplay = autoplay;
    }

    public static void setVideoAutoplayOnMobile(boolean autoplay) {
        videoAutoplayOnMobile = autoplay;
    }
}
