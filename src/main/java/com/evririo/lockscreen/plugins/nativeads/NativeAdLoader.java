package com.evririo.lockscreen.plugins.nativeads;

import android.content.Context;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Preferences;
import com.google.common.base.j;

/**
 * Exposes the native ad feature flags. When unset in preferences they default to cache off, retry
 * report off, autoplay on Wi-Fi on and autoplay on cellular off.
 */
public class NativeAdLoader {

    private final j<Boolean> cacheEnabled;
    private final j<Boolean> retryReportEnabled;
    private final j<Boolean> autoplayWifiEnabled;
    private final j<Boolean> autoplayCellularEnabled;

    public NativeAdLoader(final Context context) {
        this(Preferences.newBooleanPreference(context, R.string.native_ads_cache_enable_key, false),
                Preferences.newBooleanPreference(context, R.string.native_ads_retry_report_enable_key, false),
                Preferences.newBooleanPreference(context, R.string.native_ads_autoplay_wifi_enable_key, true),
                Preferences.newBooleanPreference(context, R.string.native_ads_autoplay_cellular_enable_key, false));
    }

    /**
     * Takes the four flags directly instead of reading them from preferences.
     */
    public NativeAdLoader(final j<Boolean> cacheEnabled,
                          final j<Boolean> retryReportEnabled,
                          final j<Boolean> autoplayWifiEnabled,
                          final j<Boolean> autoplayCellularEnabled) {
        this.cacheEnabled = cacheEnabled;
        this.retryReportEnabled = retryReportEnabled;
        this.autoplayWifiEnabled = autoplayWifiEnabled;
        this.autoplayCellularEnabled = autoplayCellularEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled.get();
    }

    public boolean isRetryReportEnabled() {
        return retryReportEnabled.get();
    }

    public boolean isAutoplayWifiEnabled() {
        return autoplayWifiEnabled.get();
    }

    public boolean isAutoplayCellularEnabled() {
        return autoplayCellularEnabled.get();
    }
}
