/*
 * Lazily created singleton that writes the selected security type to the default shared
 * preferences under "security_type". getInstance returns null while no instance exists and the
 * context passed is null; once created, later contexts are ignored.
 */
package com.evririo.lockscreen.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton that stores the current security type.
 */
public class SecurityTypeStore {

    private final Context context;
    private static SecurityTypeStore instance;
    /** Preferences holding the selected security type. */
    private SharedPreferences preferences;

    public static SecurityTypeStore getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new SecurityTypeStore(context);
        }
        return instance;
    }

    private SecurityTypeStore(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public void setSecurityType(int securityType) {
        // apply writes asynchronously and returns without waiting for disk.
        preferences.edit().putInt("security_type", securityType).apply();
    }
}
