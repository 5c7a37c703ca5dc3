/*
 * Exposes four native-ad switches, each backed by a Supplier that is read again on every getter
 * call, so changes show up without rebuilding the object. The Context constructor binds them to
 * boolean preferences with these defaults: caching off, retry reporting off, autoplay on Wi-Fi on
 * and autoplay on cellular off. The other constructor accepts any suppliers.
 */
package com.evririo.lockscreen.plugins.nativeads;

import android.content.Context;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Settings2.Preferences;
import com.google.common.base.Supplier;

public class NativeAdLoader {

    private final Supplier<Boolean> cacheEnabled;
    private final Supplier<Boolean> retryReportEnabled;
    private final Supplier<Boolean> autoplayWifiEnabled;
    private final Supplier<Boolean> autoplayCellularEnabled;

    public NativeAdLoader(final Context context) {
        this(Preferences.newBooleanPreference(context, R.string.native_ads_cache_enable_key, false),
                Preferences.newBooleanPreference(context, R.string.native_ads_retry_report_enable_key, false),
                Preferences.newBooleanPreference(context, R.string.native_ads_autoplay_wifi_enable_key, true),
                Preferences.newBooleanPreference(context, R.string.native_ads_autoplay_cellular_enable_key, false));
    }

    public NativeAdLoader(final Supplier<Boolean> cacheEnabled,
                          final Supplier<Boolean> retryReportEnabled,
                          final Supplier<Boolean> autoplayWifiEnabled,
                          final Supplier<Boolean> autoplayCellularEnabled) {
        this.cacheEnabled = cacheEnabled;
        this.retryReportEnabled = retryReportEnabled;
        this.autoplayWifiEnabled = autoplayWifiEnabled;
        this.autoplayCellularEnabled = autoplayCellularEnabled;
    }

    public boolean isCacheEnabled() {
        // The Boolean from the supplier is unboxed here, so a null value throws
        // NullPointerException.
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
