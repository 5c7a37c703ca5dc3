/*
 * Applies shortcut-state broadcasts: the enabled flag from the intent is saved to the shortcut
 * preference, then the shortcut component is told to refresh.
 */
package com.evririo.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;

/**
 * {@link BroadcastReceiver} for Android. It filters Intents with
 * "com.evririo.magazinesdk.shortcut.MAGAZINE_SHORTCUT_STATE_ACTION" action.
 *
 */
public class MagazineBroadcastReceiver extends BroadcastReceiver {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || !intent.getAction().equals("com.evririo.magazinesdk.shortcut.MAGAZINE_SHORTCUT_STATE_ACTION")){
            return;
        }

        // When the extra is absent the resource default is used, so a broadcast without the flag
        // resets the preference to the default instead of leaving it unchanged.
        final boolean newShowShortcutState = intent.getBooleanExtra("com.evririo.magazinesdk.shortcut.EXTRA_MAGAZINE_SHORTCUT_ENABLED",
                context.getResources().getBoolean(R.bool.magazine_shortcut_enabled_default_value));

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context.getString(R.string.settings_magazine_shortcut_enabled_key), newShowShortcutState)
                .apply();

        // Runs after apply, which updates the in-memory preferences at once, so the refresh sees
        // the new value before the disk write finishes.
        Application.getInstance().getShortcutComponent().refreshShortcutState();
    }
}
