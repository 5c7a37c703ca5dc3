/*
 * Caches three developer toggles (OSD stats, memory usage and CPU usage) from the default shared
 * preferences. It re-reads them whenever one of their keys changes, so the getters are plain field
 * reads.
 */
package com.evririo.lockscreen.devoptions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.partner.lifecycle.LifecycleCallback;

import java.util.Arrays;
import java.util.List;

public class PerformanceStatsSettings
        implements SharedPreferences.OnSharedPreferenceChangeListener, LifecycleCallback {
    private boolean osdStatsEnabled;
    private boolean memoryUsageEnabled;
    private boolean cpuUsageEnabled;
    private final SharedPreferences mPreferences;
    private final List<String> keys;

    private final String osdStatsKey;
    private final String memoryUsageKey;
    private final String cpuUsageKey;

    public PerformanceStatsSettings(final Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        osdStatsKey = context.getString(R.string.setting_OSD_stats_key);
        memoryUsageKey = context.getString(R.string.setting_memory_usage_key);
        cpuUsageKey = context.getString(R.string.setting_cpu_usage_key);
        // Only these three keys trigger a reload in onSharedPreferenceChanged.
        keys = Arrays.asList(memoryUsageKey, osdStatsKey, cpuUsageKey);
        // Values are loaded before the listener is registered, so they are valid as soon as the
        // constructor returns.
        update();
        mPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    public boolean isMemoryUsageEnabled() {
        return memoryUsageEnabled;
    }

    public boolean isCpuUsageEnabled() {
        return cpuUsageEnabled;
    }

    public boolean isOsdStatsEnabled() {
        return osdStatsEnabled;
    }

    public void update() {
        // Each toggle defaults to false when it has never been stored.
        memoryUsageEnabled = mPreferences.getBoolean(memoryUsageKey, false);
        osdStatsEnabled = mPreferences.getBoolean(osdStatsKey, false);
        cpuUsageEnabled = mPreferences.getBoolean(cpuUsageKey, false);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences arg0, final String key) {
        // A change to any one of the three keys reloads all three.
        if (keys.contains(key)) {
            update();
        }
    }
}
