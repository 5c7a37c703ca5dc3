package com.evririo.lockscreen.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 *
 * Utility class that stores date creation timestamps for themes.
 *
 */
public class ThemeTimeKeeper {

    /**
     * Eagerly created singleton. The preferences are cached on first use from whichever context is
     * passed then.
     */
    private static final ThemeTimeKeeper INSTANCE = new ThemeTimeKeeper();
    private SharedPreferences preferences = null;

    private ThemeTimeKeeper() {
        
    }

    public static ThemeTimeKeeper getInstance() {
        return INSTANCE;
    }

    @TargetApi(9)
    public void setTimestamp(final Context context, final String themeId, final long timestamp) {
        preferences = getPreferences(context);
        // Keys are the theme id plus "_timestamp". apply() makes the value readable at once from
        // this preferences instance, while the disk write happens later.
        final SharedPreferences.Editor editor = preferences.edit().putLong(themeId + "_timestamp", timestamp);
        if(Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.apply();
        }
    }

    public long getTimestamp(final Context context, final String themeId) {
        preferences = getPreferences(context);
        // 0 if no time was persisted earlier
        return preferences.getLong(themeId + "_timestamp", 0L);
    }

    @TargetApi(9)
    public void clearTimestamp(final Context context, final String themeId) {
        preferences = getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit().remove(themeId + "_timestamp");
        if(Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.apply();
        }

    }

    /**
     * Returns the preferences to be used for the time keeper.
     * The keeper uses a separate preferences instance to be independent of any changes/removing performed on
     * other preferences.
     */
    private SharedPreferences getPreferences(final Context context) {
        // Caching means later calls reuse the first context's preferences file, whatever context
        // they pass.
        if(preferences == null) {
            preferences = context.getSharedPreferences("time_keeper_prefs", Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
