/*
 * Applies configuration carried in an intent's extras, on the IntentService worker thread. Each
 * plugin from the default PluginsController gets the extras through one PluginStateManager. The
 * intent is then passed to the widget manager and the search entry preferences. Missing extras
 * skip only the plugin step; widgets and search entries still receive the intent.
 */
package com.evririo.lockscreen.plugins.controller;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.search.persistent.SearchEntryPrefs;
import com.evririo.lockscreen.widgets.WidgetManager;

import java.util.List;

/**
 * An {@link IntentService} that applies plugin, widget and search entry settings
 * carried by the extras of the handled intent.
 */
public class LivescreenIntentService extends IntentService {
    private static final String TAG = LivescreenIntentService.class.getSimpleName();

    public LivescreenIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Plugins are fetched before the extras check, so this runs even when the intent carries
        // no extras.
        List<ILockScreenPlugin> plugins = PluginsController.getDefaultInstance().getPlugins();

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            final PluginStateManager stateManager = new PluginStateManager(this, prefs);
            for (ILockScreenPlugin plugin : plugins) {
                stateManager.applyPluginBundle(plugin, extras);
            }
        }

        WidgetManager.updateWidgetsFromIntent(intent, this);

        SearchEntryPrefs.applyEntryPrefsFromIntent(intent, getApplicationContext());
    }

}
