/*
 * Receives config-change broadcasts and stores the is_vtheme_enabled string extra as a boolean in
 * the default preferences under the same key.
 */
package com.evririo.lockscreen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.utils.Logger;

public class ShowHideVThemeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("ShowHideVThemeBroadcastReceiver", "onReceive with: " + intent);
        String action = intent.getAction();
        // The action match ignores case; other actions, or a missing extra, leave the preference
        // unchanged.
        if (action != null && action.equalsIgnoreCase("action_config_changed")) {
            String isvThemeEnabled = intent.getStringExtra("is_vtheme_enabled");
            if (isvThemeEnabled != null) {
                try {
                    // Boolean.valueOf gives true only for "true" in any letter case, so "yes", "1"
                    // or "" store false.
                    Boolean isThemeEnabled = Boolean.valueOf(isvThemeEnabled);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("is_vtheme_enabled", isThemeEnabled);
                    editor.apply();
                } catch (Exception e) {
                    Logger.e("ShowHideVThemeBroadcastReceiver", "Problem getting boolean from: " + isvThemeEnabled, e);
                }
            }
        }
    }
}
