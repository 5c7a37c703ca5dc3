// Stand-in for the AppsFlyer attribution SDK (not served): keeps its settings and records nothing remote.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public final class AppsFlyerLib {
    private static String appsFlyerKey;
    private static boolean collectImei = true;
    private static boolean collectAndroidId = true;

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public static void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public static void sendTracking(Context context) {
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
