/*
 * Converts a server OnOffApp into a Bundle of string-valued keys and applies such a bundle to a
 * plugin's shared preferences. buildPluginBundle writes the enforcing, enabled, toggle, visible
 * and id entries under names derived from the plugin name. applyPluginBundle reads four of them
 * back using the PluginKeys key of the plugin. applyPluginState then writes the enabled state, the
 * enforce flags, the user toggle and visibility through a single editor.
 */
package com.evririo.lockscreen.plugins.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.settings.PluginInterface;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.widgets.RegularPersistenceData;
import com.evririo.start.server.recommender.model.OnOffApp;
import com.brilerex.plugin.util.PluginKeys;

public class PluginStateManager {
    private static final String TAG = PluginStateManager.class.getSimpleName();
    @NonNull
    private final Context context;
    @NonNull
    private final SharedPreferences prefs;

    PluginStateManager(@NonNull final Context context, @NonNull final SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /**
     * Builds a {@link Bundle} out of the given <code>plugin</code>.
     * @return a {@link Bundle} with all of the given <code>plugin</code>'s details (i.e. visible, enabled and toggle)
     */
    @NonNull
    public static Bundle buildPluginBundle(@NonNull OnOffApp plugin) {
        // The plugin id is appended when present: name "weather" with id "7" gives "weather_7",
        // and a null id leaves just "weather".
        String pluginName = plugin.getName() + (plugin.getPluginID() == null ? "" : "_" + plugin.getPluginID());
        Bundle bundle = new Bundle();

        // Enforcing is true only for a probability of exactly 100: 100.0 gives "true" and 99.5
        // gives "false".
        bundle.putString(String.format("is_enforcing_%s", pluginName), (plugin.getProbability().doubleValue() == 100) + "");
        // The Boolean is turned into a string by concatenation, so a null isEnable() becomes
        // "null". applyPluginState counts that as present and parses it as false.
        bundle.putString(String.format("is_%s_enabled", pluginName), plugin.isEnable() + "");
        bundle.putString(PluginKeys.getToggleKey(pluginName), plugin.isToggle() + "");
        bundle.putString(String.format("is_%s_visible", pluginName), plugin.isVisible() + "");
        bundle.putString(String.format("plugin_%s_id", pluginName), plugin.getPluginID() == null ? "" : plugin.getPluginID() + "");

        // These per-name keys, without the plugin id, are written only for non-null values, so the
        // unboxing in putBoolean cannot meet a null.
        if (plugin.isEnable() != null) {
            String enableKey = RegularPersistenceData.getEnabledKeyFormat(plugin.getName());
            bundle.putString(enableKey, plugin.isEnable() + "");
            bundle.putBoolean(String.format("search_entry_enabled_%s", plugin.getName()), plugin.isEnable());
        }
        if (plugin.isVisible() != null) {
            String visibleKey = RegularPersistenceData.getVisibleKeyFormat(plugin.getName());
            bundle.putString(visibleKey, plugin.isVisible() + "");
        }
        if (plugin.isToggle() != null) {
            String toggleKey = RegularPersistenceData.getToggleKeyFormat(plugin.getName());
            bundle.putString(toggleKey, plugin.isToggle() + "");
        }
        bundle.putString(plugin.getName(), plugin.isEnable() + "");
        return bundle;
    }

    /**
     * Applies the given <code>pluginBundle</code> to the given <code>plugin</code>
     */
    public void applyPluginBundle(@NonNull ILockScreenPlugin plugin, @NonNull final Bundle pluginBundle) {
        final PluginInterface pluginInterface = new PluginInterface(context, plugin);
        final String key = PluginKeys.getPluginKey(pluginInterface);

        // A key absent from the bundle yields null, which applyPluginState treats as "not
        // configured".
        final String isEnforcingContentAsStr = pluginBundle.getString(String.format("is_enforcing_%s", key));
        final String isEnabledAsStr = pluginBundle.getString(String.format("is_%s_enabled", key));
        final String isEnabledForUserAsStr = pluginBundle.getString(PluginKeys.getToggleKey(key));
        final String isVisibleAsStr = pluginBundle.getString(String.format("is_%s_visible", key));

        applyPluginState(isEnforcingContentAsStr, isEnabledAsStr, isEnabledForUserAsStr, isVisibleAsStr, plugin, key);
    }

    private void applyPluginState( @Nullable final String isEnforcingContentAsStr,
                                   @Nullable final String isEnabledAsStr,
                                   @Nullable final String isEnabledForUserAsStr,
                                   @Nullable final String isVisibleAsStr,
                                   @NonNull final ILockScreenPlugin plugin,
                                   @NonNull final String key) {
        // Visibility alone triggers nothing; one of the other three values must be present before
        // anything is written.
        final boolean updateState = isEnforcingContentAsStr != null || isEnabledAsStr != null || isEnabledForUserAsStr != null;

        if (!updateState) {
            return;
        }

        Logger.debugFormat(TAG, "setPluginState: plugin=[%s], key=[%s], isEnforcingContentAsStr=[%s], isEnabledAsStr=[%s], " +
                "isEnabledForUserAsStr=[%s], isVisibleInSettingsAsStr=[%s]",
                plugin, key, isEnforcingContentAsStr, isEnabledAsStr, isEnabledForUserAsStr, isVisibleAsStr);

        // Boolean.valueOf is true only for "true", ignoring case; any other text, including
        // "null", is false.
        final boolean isEnforcingContent = isEnforcingContentAsStr != null && Boolean.valueOf(isEnforcingContentAsStr);

        {
            SharedPreferences.Editor editor = prefs.edit();
            try {
                if (isEnabledAsStr != null) {
                    final boolean isEnabled = Boolean.valueOf(isEnabledAsStr);
                    String enforceKey = PluginKeys.getEnforceKey(plugin);
                    // The first enforce key is used when it is set; otherwise the second key is
                    // checked, and whichever key was last read is the one cleared below.
                    boolean isToEnforce = prefs.getBoolean(enforceKey, false);
                    if (!isToEnforce) {
                        // fall back to the second enforce key; it is the one reset below
                        enforceKey = PluginKeys.getToEnforceKey(plugin);
                        isToEnforce = prefs.getBoolean(enforceKey, false);
                    }

                    // A pending enforce flag blocks the configured state unless the content is
                    // enforcing. For example, with the second flag true and enforcing false, the
                    // plugin keeps its state and the flag stays set. In every other case the state
                    // is applied and the flag is reset.
                    if (isEnforcingContent || !isToEnforce) {
                        PluginPreferences.setPluginEnabledWithInteraction(context, plugin, isEnabled, false);
                        editor.putBoolean(enforceKey, false);
                    }
                    // The configured value is reported even when the enforce flag stopped it from
                    // being applied; a null plugin id is reported as "Add new", and nothing is
                    // reported when no statistics object exists.
                    GA statistics = LockerActivity.getStatistics();
                    String name = plugin.getPluginId();
                    if (statistics != null) {
                        statistics.reportPluginActiveByConfig(
                                name == null ? "Add new" : name,
                                isEnabled);
                    }
                }
                if (isEnabledForUserAsStr != null) {
                    final boolean isEnabledForUser = Boolean.valueOf(isEnabledForUserAsStr);
                    editor.putBoolean(PluginKeys.getEnabledForUserKey(plugin), isEnabledForUser);
                } else {
                    // A missing toggle clears any stored user choice instead of keeping the old
                    // one.
                    editor.remove(PluginKeys.getEnabledForUserKey(plugin));
                }
                if (isVisibleAsStr != null) {
                    editor.putBoolean(String.format("is_%s_visible", key), Boolean.parseBoolean(isVisibleAsStr));
                }
            } finally {
                // apply() sits in finally, so edits made before an exception are still committed.
                editor.apply();
            }
        }

    }

}
