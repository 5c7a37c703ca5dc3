/*
 * Keeps the highest recommendation version received by broadcast in preferences, and flags that
 * recommendations are needed each time the stored version advances.
 */
package com.evririo.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Modifies SharedPreference "last_synced_recommendation_version" based on
 * "last_synced_recommendation_version" from received intent when the received version is newer,
 * and sets preference "is_recommendation_needed" to true.
 * 
 */
public class RecommendationSyncReceiver extends BroadcastReceiver {

    /**
     * Static, so the preferences object is fetched once per process and shared by every receiver
     * instance.
     */
    private static SharedPreferences cachedPreferences = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getStringExtra("last_synced_recommendation_version") != null) {

            // -1 marks a missing or unparsable value; a literal "-1" in the extra is treated the
            // same way and ignored.
            int parssedVersion = -1;
            try {
                parssedVersion = Integer.parseInt(intent.getStringExtra("last_synced_recommendation_version"));
            } catch (NumberFormatException nfe) {
            }

            if (parssedVersion != -1) {
                if (cachedPreferences == null) {
                    cachedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                }

                // Defaults to -1 when nothing is stored, so any non-negative version wins the
                // first time. Example: with 3 stored, receiving "5" writes 5 and sets the flag,
                // while "3" or "2" changes nothing.
                int cachedLockScreenVersion = cachedPreferences.getInt("last_synced_recommendation_version", -1);

                if(parssedVersion > cachedLockScreenVersion) {

                    SharedPreferences.Editor editor =  cachedPreferences.edit();

                    editor.putInt("last_synced_recommendation_version", parssedVersion);
                    editor.putBoolean("is_recommendation_needed", true);
                    editor.apply();
                }
            }

        }
    }
}
