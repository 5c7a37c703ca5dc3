package com.evririo.magazinesdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

/**
 * Server-supplied environment settings, kept in their own SharedPreferences file; both intervals
 * are in minutes.
 */
public final class Environment {
    /**
     * 12 hours expressed in minutes, i.e. 720; used whenever neither the server nor storage
     * supplies a value.
     */
    private static final int DEFAULT_ENV_REFRESH_MINUTES = (int) TimeUnit.HOURS.toMinutes(12);
    private static final int DEFAULT_REPORTING_INTERVAL_MINUTES = (int) TimeUnit.HOURS.toMinutes(12);
    @SerializedName("envrefresh")
    public int envRefreshInterval = DEFAULT_ENV_REFRESH_MINUTES;
    @SerializedName("suid")
    public String suid = "";
    @SerializedName("reporting_interval")
    public int reportingInterval = DEFAULT_REPORTING_INTERVAL_MINUTES;
    @SerializedName("notification_detailed_error_reporting")
    public boolean notificationDetailedErrorReporting = true;

    private Environment() {
    }

    /**
     * An empty SUID means no sync has stored one yet; ReportSendTask refuses to send reports until
     * this returns true.
     */
    public final boolean hasSuid() {
        return !"".equals(this.suid);
    }

    /**
     * Keys must match those read in load(); apply() writes to disk asynchronously.
     */
    public final void save(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("com.evririo.magazinesdk.ENVIRONMENT", 0).edit();
        edit.putInt("env_refresh_key", this.envRefreshInterval);
        edit.putString("suid_string_key", this.suid);
        edit.putInt("reporting_refresh_interval_key", this.reportingInterval);
        edit.putBoolean("detailed_notification_error_reporting_key", this.notificationDetailedErrorReporting);
        edit.apply();
    }

    public static Environment load(Context context) {
        Environment environment = new Environment();
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.evririo.magazinesdk.ENVIRONMENT", 0);
        environment.envRefreshInterval = sharedPreferences.getInt("env_refresh_key", DEFAULT_ENV_REFRESH_MINUTES);
        // Migrates a legacy integer SUID to its string form
        if (sharedPreferences.contains("suid_key")) {
            // -1 doubles as the "absent" marker, so a stored legacy value of -1 is neither
            // migrated nor removed.
            int i = sharedPreferences.getInt("suid_key", -1);
            if (i != -1) {
                String suidString = String.valueOf(i);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("suid_string_key", suidString);
                edit.remove("suid_key");
                edit.apply();
            }
        }
        // apply() updates the in-memory copy at once, so this read already sees a value migrated
        // just above.
        environment.suid = sharedPreferences.getString("suid_string_key", "");
        environment.reportingInterval = sharedPreferences.getInt("reporting_refresh_interval_key", DEFAULT_REPORTING_INTERVAL_MINUTES);
        environment.notificationDetailedErrorReporting = sharedPreferences.getBoolean("detailed_notification_error_reporting_key", true);
        return environment;
    }
}
