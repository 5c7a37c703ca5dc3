package com.evririo.lockscreen.utils;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A Wrapper for the SharedPreferences that migrates data from old preferences to current ones.
 * <p>
 * On read, a value found in the legacy preferences is copied to the current preferences
 * (unless a value is already there) and removed from the legacy preferences.
 * All writes go to the current preferences.
 *
 * @see #currentPrefs
 */
public class MigratingSharedPreferences implements SharedPreferences {

    private static final String TAG = MigratingSharedPreferences.class.getSimpleName();

    /**
     * Preferences that are read from and written to.
     */
    private final SharedPreferences currentPrefs;
    /**
     * Preferences whose values are moved to {@link #currentPrefs}.
     */
    private final SharedPreferences legacyPrefs;

    public MigratingSharedPreferences(@NonNull final SharedPreferences legacy, @NonNull final SharedPreferences current) {
        this.legacyPrefs = Preconditions.checkNotNull(legacy);
        this.currentPrefs = Preconditions.checkNotNull(current);
    }

    @Override
    public Map<String, ?> getAll() {
        // Legacy values are added first, so current values win for keys present in both. Reading
        // everything this way migrates nothing.
        final Map <String, Object> all = new HashMap<>(legacyPrefs.getAll());
        all.putAll(currentPrefs.getAll());
        return  all;
    }

    @Nullable
    @Override
    public String getString(final String key, final String defValue) {
        // Migration happens on the first read of each key. If current already holds the key, the
        // legacy value is discarded.
        if (legacyPrefs.contains(key)) {
            if (!currentPrefs.contains(key)) {
                // copy to new place if not present
                currentPrefs.edit().putString(key, legacyPrefs.getString(key, defValue)).apply();
            }
            // remove data from older prefs
            legacyPrefs.edit().remove(key).apply();
        }
        return currentPrefs.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        if (legacyPrefs.contains(key)) {
            if (!currentPrefs.contains(key)) {
                // copy to new place if not present
                currentPrefs.edit().putStringSet(key, legacyPrefs.getStringSet(key, defValues)).apply();
            }
            // remove data from older prefs
            legacyPrefs.edit().remove(key).apply();
        }
        return currentPrefs.getStringSet(key, defValues);
    }

    @Override
    public int getInt(final String key, final int defValue) {
        if (legacyPrefs.contains(key)) {
            if (!currentPrefs.contains(key)) {
                // copy to new place if not present
                currentPrefs.edit().putInt(key, legacyPrefs.getInt(key, defValue)).apply();
            }
            // remove data from older prefs
            legacyPrefs.edit().remove(key).apply();
        }
        return currentPrefs.getInt(key, defValue);
    }

    @Override
    public long getLong(final String key, final long defValue) {
        if (legacyPrefs.contains(key)) {
            if (!currentPrefs.contains(key)) {
                // copy to new place if not present
                currentPrefs.edit().putLong(key, legacyPrefs.getLong(key, defValue)).apply();
            }
            // remove data from older prefs
            legacyPrefs.edit().remove(key).apply();
        }
        return currentPrefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(final String key, final float defValue) {
        if (legacyPrefs.contains(key)) {
            if (!currentPrefs.contains(key)) {
                // copy to new place if not present
                currentPrefs.edit().putFloat(key, legacyPrefs.getFloat(key, defValue)).apply();
            }
            // remove data from older prefs
            legacyPrefs.edit().remove(key).apply();
        }
        return currentPrefs.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(final String key, final boolean defValue) {
        if (legacyPrefs.contains(key)) {
            if (!currentPrefs.contains(key)) {
                // copy to new place if not present
                currentPrefs.edit().putBoolean(key, legacyPrefs.getBoolean(key, defValue)).apply();
            }
            // remove data from older prefs
            legacyPrefs.edit().remove(key).apply();
        }
        return currentPrefs.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(final String key) {
        // Checks both stores, because keys not yet read still live only in legacy.
        return currentPrefs.contains(key) || legacyPrefs.contains(key);
    }

    @Override
    public android.content.SharedPreferences.Editor edit() {
        // Writes reach only current. A key removed here but still present in legacy still shows in
        // contains and is migrated on its next read.
        return currentPrefs.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        // Listeners see only changes to current, including the copies made during migration.
        currentPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        currentPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
