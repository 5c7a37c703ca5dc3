/*
 * Reads and writes the default shared preferences that turn the search entry points on or off:
 * quick settings, ring and sliding menu. Every key is "search_entry_enabled_" followed by a string
 * resource, and a missing key reads as disabled. applyEntryPrefsFromIntent copies matching boolean
 * extras from a startup intent into preferences and re-initialises the quick settings plugin when
 * its key was among them.
 */
package com.evririo.lockscreen.plugins.search.persistent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.quicksettings.QuickSettingsPlugin;

/**
 * Various helpers for handling search entry prefs
 */
public class SearchEntryPrefs {

    /**
     * @return true if QuickSettings search entry is enabled in settings
     */
    public static boolean isQuickSettingsEntryEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The false default means an entry stays disabled until a preference has been written.
        return prefs.getBoolean(getQuickSettingsPrefKey(context), false);
    }

    /**
     * @return true if ring search entry is enabled in settings
     */
    public static boolean isRingEntryEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(getRingPrefKey(context), false);
    }

    /**
     * @return true if SlidingMenu search entry is enabled in settings
     */
    public static boolean isSlidingMenuEntryEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(getSlidingMenuPrefKey(context), false);
    }

    /**
     * Apply changes in search entries prefs from startup intent.
     * @param intent intent with modified prefs
     * @param context context for SharedPreferences
     */
    public static void applyEntryPrefsFromIntent(Intent intent, Context context) {
        // An intent without extras changes nothing. Only keys from the search_entries_pref_keys
        // array are considered, and a stored value is overwritten only when the intent carries
        // that exact extra.
        if (intent.getExtras() != null) {
            String[] keys = context.getResources().getStringArray(R.array.search_entries_pref_keys);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            boolean quickSettings = false;
            String quickSettingsPrefKey = getQuickSettingsPrefKey(context);
            for (int i = 0; i < keys.length; ++i) {
                // Example: the array entry "foo" gives the key "search_entry_enabled_foo", and an
                // extra of that name set to true stores true.
                String prefKey = String.format("search_entry_enabled_%s", keys[i]);
                if (intent.hasExtra(prefKey)) {
                    editor.putBoolean(prefKey, intent.getBooleanExtra(prefKey, false));

                    // Records whether the quick settings key was among the applied extras, so the
                    // plugin is refreshed only then.
                    if (quickSettingsPrefKey.equals(prefKey)) {
                        quickSettings = true;
                    }
                }
            }
            // apply() updates the in-memory preferences at once, so initQuickSettings below
            // already reads the new value.
            editor.apply();

            if (quickSettings) {
                // If the controller has no quick settings plugin, the preference is still saved
                // but nothing is re-initialised.
                QuickSettingsPlugin quickPlugin = (QuickSettingsPlugin) PluginsController.getDefaultInstance().getQuickSettingsPlugin();
                if (quickPlugin != null) {
                    quickPlugin.initQuickSettings();
                } 
            }
        }
    }

    public static String getQuickSettingsPrefKey(Context context) {
        // This format must match the one in applyEntryPrefsFromIntent, or intent extras would
        // never match this entry's key.
        return String.format("search_entry_enabled_%s", context.getString(R.string.quick_settings_search_entry_pref_key));
    }

    public static String getRingPrefKey(Context context) {
        return String.format("search_entry_enabled_%s", context.getString(R.string.ring_search_entry_pref_key));
    }

    public static String getSlidingMenuPrefKey(Context context) {
        return String.format("search_entry_enabled_%s", context.getString(R.string.sliding_menu_search_entry_pref_key));
    }
}
