/*
 * Sends analytics events to the AppsFlyer SDK. Construction sets the SDK key, turns off IMEI and
 * Android ID collection and starts tracking. After that, each trackEvent call packs its seven
 * strings into a parameter map and reports them under one colon-joined event name, using the
 * context taken at construction.
 */
package com.evririo.lockscreen.statistics.storage;

import android.content.Context;
import android.support.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/*package-local*/ class AppsFlyerEventTracker implements EventTracker {

    private static final String TAG = AppsFlyerEventTracker.class.getSimpleName();

    private final Context mContext;

    /*package-local*/ AppsFlyerEventTracker() {
        // Uses the application singleton, so construction needs no caller context but must run
        // after the Application instance exists.
        mContext = Application.getInstance();

        /**
         * Initialize AppsFlyer.
         */
        AppsFlyerLib.setAppsFlyerKey(Application.getInstance().getComponentProvider().appComponent.appsFlyerKey.get());
        // Both collection switches are set before sendTracking, so the first tracking call is made
        // with them already off.
        AppsFlyerLib.setCollectIMEI(false);
        AppsFlyerLib.setCollectAndroidID(false);

        /**
         * Activate tracking.
         */
        AppsFlyerLib.sendTracking(mContext);

        Logger.debug(TAG, "init() - AppsFlyer SDK initialized");
    }

    @Override
    public void trackEvent(
            @Nullable String eventName,
            @Nullable String eventName2,
            @Nullable String eventCatergory,
            @Nullable String eventCatergory2,
            @Nullable String packageName,
            @Nullable String info,
            @Nullable String eventAction) {
        // Every argument is stored even when null, since HashMap accepts null values; af_param_1
        // to af_param_7 follow the parameter order.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_param_1", eventName);
        eventValues.put("af_param_2", eventName2);
        eventValues.put("af_param_3", eventCatergory);
        eventValues.put("af_param_4", eventCatergory2);
        eventValues.put("af_param_5", packageName);
        eventValues.put("af_param_6", info);
        eventValues.put("af_param_7", eventAction);

        // Joins eventName, eventName2, eventAction and eventCatergory in that order and leaves out
        // the other three; StringBuilder writes null as "null", so ("open", null, "tap", "menu")
        // gives "open:null:tap:menu".
        final String fullName = new StringBuilder()
                .append(eventName)
                .append(":")
                .append(eventName2)
                .append(":")
                .append(eventAction)
                .append(":")
                .append(eventCatergory)
                .toString();

        Logger.debug(TAG, "trackEvent() - " + fullName + " - " + eventName + ":" + eventName2 + ":" + eventCatergory + ":" + eventCatergory2 + ":" + packageName + ":" + eventAction);
        AppsFlyerLib.trackEvent(mContext, fullName, eventValues);
    }
}
