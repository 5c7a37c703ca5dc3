/*
 * Stores theme promotion settings from config-change broadcasts in the default preferences: a
 * promotion URL string and two integer values parsed from string extras. Each extra is handled on
 * its own, so a bad number skips only that entry. The editor is applied only when at least one
 * value was put.
 */
package com.evririo.lockscreen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evririo.lockscreen.utils.Logger;

public class ThemePromotionUrlBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = ThemePromotionUrlBroadcastReceiver.class.getSimpleName();

    /**
     * Fetched lazily on the first matching broadcast and reused for as long as this receiver
     * instance lives.
     */
    private SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("action_config_changed")) {
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            }
            boolean savePreference = false;
            SharedPreferences.Editor editor = preferences.edit();
            String themePromotionUrl = intent.getStringExtra("theme_promotion_url");
            // Null or empty extras are skipped, so any earlier stored value is kept.
            if (!TextUtils.isEmpty(themePromotionUrl)) {
                editor.putString("theme_promotion_url", themePromotionUrl);
                savePreference = true;
            }
            String menuOpenFreqValue = intent.getStringExtra("theme_promotion_menu_open_freq");
            if (!TextUtils.isEmpty(menuOpenFreqValue)) {
                try {
                    // A non-integer such as "abc" throws NumberFormatException, which is logged
                    // and leaves that key unchanged while the other values still apply.
                    editor.putInt("theme_promotion_menu_open_freq", Integer.parseInt(menuOpenFreqValue));
                    savePreference = true;
                } catch (Exception e) {
                    Logger.e(TAG , "Problem getting int value from: " + menuOpenFreqValue);
                }
            }
            String numOfThemes = intent.getStringExtra("theme_promotion_num_of_local_themes_to_display");
            if (!TextUtils.isEmpty(numOfThemes)) {
                try {
                    editor.putInt("theme_promotion_num_of_local_themes_to_display", Integer.parseInt(numOfThemes));
                    savePreference = true;
                } catch (Exception e) {
                    Logger.e(TAG , "Problem getting int value from: " + numOfThemes);
                }
            }

            // Avoids an empty apply when no extra produced a value.
            if (savePreference) {
                editor.apply();
            }
        }

    }

}
