/*
 * Reads and writes per-plugin flags (enabled, notifications, visibility, toggle) and per-item
 * enabled state, all in the default SharedPreferences held in one static field by
 * getSharedPreferences. Each setter returns without writing when context, plugin or plugin name is
 * null, and saves with apply. Enabled state lives under a package-based key.
 * setPluginEnabledWithInteraction removes the older key, while isPluginEnabledWithDefaults still
 * falls back to it. Defaults differ by plugin type, and two plugin kinds get their result from
 * plugin state rather than from the stored value alone.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayerPlugin;
import com.evririo.lockscreen.plugins.rss.IRssPlugin;
import com.evririo.lockscreen.plugins.rss.MyChannelPlugin;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.plugins.settings.SettingsPlugin;
import com.evririo.lockscreen.plugins.startergallery.StarterGalleryPlugin;
import com.evririo.lockscreen.plugins.statusbarnotifications.StatusBarNotificationPlugin;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;
import com.brilerex.plugin.util.PluginKeys;

public class PluginPreferences {
    private static final String TAG = PluginPreferences.class.getSimpleName();

    /**
     * Filled on the first getSharedPreferences call and reused for every later context.
     */
    private static SharedPreferences sharedPreferences = null;

    /**
     * Whether an enabled state is stored for the plugin under its package based key.
     */
    public static synchronized boolean isPluginEnabled(Context context, ILockScreenPlugin plugin) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Checks only whether the key exists, so a stored false also returns true here.
        return sharedPreferences.contains(plugin.getPluginEnabledKeyByPackage());
    }

    /**
     * Stores the plugin's enabled state and whether it was set by the user,
     * and removes the enabled key that is not based on the package.
     */
    public static void setPluginEnabledWithInteraction(Context context, ILockScreenPlugin plugin,
            boolean enable, boolean isUserInteraction) {
        Logger.debugFormat(TAG, "setPluginEnabled: plugin = [%s], enable = [%s], isUserInteraction = [%s]",
                plugin, enable, isUserInteraction);

        if (context == null || plugin == null || plugin.getName() == null) {
            return;
        }

        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        String pluginEnabledKeyByPackage = plugin.getPluginEnabledKeyByPackage();
        String pluginInteractionKey = PluginKeys.getInteractionKey(plugin);
        edit.putBoolean(pluginEnabledKeyByPackage, enable);
        edit.putBoolean(pluginInteractionKey, isUserInteraction);
        // Removing the older key means a later isPluginEnabledWithDefaults fallback finds nothing
        // there and uses its default.
        edit.remove(plugin.getPluginEnabledKey());
        edit.apply();
    }

    /**
     * Enable/disable plugin's notifications, and set the corresponding flags internally.
     * Notify event tracker.
     */
    public static void setPluginNotificationEnabled(Context context, ILockScreenPlugin plugin,
            boolean enable, boolean isUserInteraction) {

        if (context == null || plugin == null || plugin.getName() == null) {
            return;
        }

        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        String pluginNotificationEnabledKey = plugin.getPluginNotificationEnabledKey();
        String pluginNotificationInteractionKey = PluginKeys.getNotificationInteractionKey(plugin);
        edit.putBoolean(pluginNotificationEnabledKey, enable);
        edit.putBoolean(pluginNotificationInteractionKey, isUserInteraction);
        edit.apply();
        // The in-memory plugin state is updated after the write is queued, and then the change is
        // reported to GA.
        plugin.setNotificationEnabled(enable);
        GA.getInstance(context).
                reportNotificationActive(plugin.getPluginId(), enable);
    }

    /**
     * Stores the plugin's visibility flag, as read by {@link #isPluginVisible(Context, ILockScreenPlugin)}.
     */
    public static synchronized void setPluginEnabledFlag(Context context,
            ILockScreenPlugin plugin, boolean visible) {
        if (context == null || plugin == null || plugin.getName() == null) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Uses the same key as isPluginVisible, which is how that method reads this flag back.
        String key = PluginKeys.getVisibleKey(plugin);

        sharedPreferences.edit()
                .putBoolean(key, visible)
                .apply();
    }

    /**
     * Stores whether the plugin's entry is visible, keyed by the key name of its item.
     */
    public static synchronized void setPluginVisible(Context context,
            ILockScreenPlugin plugin, boolean visible) {
        if (context == null || plugin == null || plugin.getName() == null) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String keyName = PluginKeys.getKeyName(new PluginInterface(context, plugin));
        // The key name is formatted into the key; for example, key name "foo" gives
        // "is_foo_visible", which is what isVisibleByKey reads for "foo".
        String key = String.format("is_%s_visible", keyName);

        sharedPreferences.edit()
                .putBoolean(key, visible)
                .apply();
    }

    /**
     * Whether the plugin's visibility flag is set.
     */
    /**
     * Stores whether the plugin's switch is shown on (the server's toggle flag).
     */
    public static synchronized void setToggle(Context context,
            ILockScreenPlugin plugin, boolean toggle) {
        if (context == null || plugin == null || plugin.getName() == null) {
            return;
        }

        String keyName = PluginKeys.getKeyName(new PluginInterface(context, plugin));
        getSharedPreferences(context).edit()
                .putBoolean(String.format("is_%s_toggle", keyName), toggle)
                .apply();
    }

    /**
     * The stored toggle flag; on when nothing is stored.
     */
    public static boolean isToggled(Context context, ILockScreenPlugin plugin) {
        // Has no null checks, unlike setToggle, and builds the same "is_%s_toggle" key that
        // setToggle writes.
        String keyName = PluginKeys.getKeyName(new PluginInterface(context, plugin));
        return getSharedPreferences(context).getBoolean(String.format("is_%s_toggle", keyName), true);
    }

    public static boolean isPluginVisible(Context context, ILockScreenPlugin plugin) {
        if (context == null || plugin == null || plugin.getName() == null) {
            return false;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String key = PluginKeys.getVisibleKey(plugin);
        // Reads false when nothing is stored.
        return sharedPreferences.getBoolean(key, false);
    }


    public static boolean isPluginEnabledWithDefaults(Context context, ILockScreenPlugin plugin) {
        boolean defaultValue = true;
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        // This check comes before the IRssPlugin branch, so a MyChannelPlugin always takes the
        // generic lookup below with default true.
        if (plugin instanceof MyChannelPlugin) {
            defaultValue = true;
        } else if (plugin instanceof IRssPlugin) {
            boolean enabled = false;
            // An RSS plugin counts as enabled only if its package key is true and either add-more
            // is enabled or at least one feed is enabled. For example, key true, add-more false
            // and feeds [off, on] gives true. This branch returns directly, with no fallback to
            // the older key.
            boolean newRssPluginEnabled = sharedPreferences.getBoolean((plugin).getPluginEnabledKeyByPackage(), false);
            if (newRssPluginEnabled) {
                IRssPlugin rssPlugin = (IRssPlugin) plugin;
                enabled = rssPlugin.isAddMoreEnabled();
                for (RssFeed feed : rssPlugin.getAllRssFeeds(context)) {
                    if (feed.isEnabled()) {
                        enabled = true;
                        break;
                    }
                }
                plugin.setEnabled(enabled);
            }
            return enabled;
        } else if (plugin instanceof StatusBarNotificationPlugin) {
            // Ignores stored preferences entirely; the result comes from canBeEnabled and is also
            // written back to the plugin.
            boolean enabled = ((StatusBarNotificationPlugin) plugin).canBeEnabled();
            ((StatusBarNotificationPlugin) plugin).setEnabled(enabled);
            return enabled;
        } else if (!(plugin instanceof SettingsPlugin ||
                plugin instanceof StarterGalleryPlugin ||
                plugin instanceof MusicPlayerPlugin)) {
            // Plugins not listed here default to disabled; settings, starter gallery and music
            // player keep default true.
            defaultValue = false;
        }

        boolean enabled = sharedPreferences.getBoolean(plugin.getPluginEnabledKeyByPackage(), defaultValue);
        // A value equal to the default can mean the key is missing, so the older key is checked
        // too. For example, with default false and no package key, a true under the older key
        // gives true.
        if (enabled == defaultValue) {
            // fall back to the enabled key that is not based on the package
            enabled = sharedPreferences.getBoolean(plugin.getPluginEnabledKey(), defaultValue);
        }
        return enabled;
    }

    public static boolean isPluginNotificationEnabled(Context context, ILockScreenPlugin plugin) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // The default comes from a stored global notification default if there is one, otherwise
        // from the boolean resource.
        boolean defValue = sharedPreferences.getBoolean(context.getString(
                R.string.notifications_enabled_default_value_key),
                context.getResources().getBoolean(R.bool.notifications_enabled_default_value));
        return sharedPreferences.getBoolean(plugin.getPluginNotificationEnabledKey(), defValue);
    }

    public static boolean isLockscreenSettingsEnabled(Context context) {
        return new ExternalSitesItem(context).isEnabled();
    }

    /**
     * Looks up the item's state under three keys in order: key name, package name, then item name.
     * The first key that exists wins, and if none exists the result is isAllowedByDefault.
     */
    public static boolean isItemEnabled(Context context, SettingItem object) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String key = PluginKeys.getKeyName(object);

        if (sharedPreferences.contains(PluginKeys.getPreferenceKey(key))) {
            return sharedPreferences.getBoolean(PluginKeys.getPreferenceKey(key), object.isAllowedByDefault());
        } else if (sharedPreferences.contains(PluginKeys.getPreferenceKey(object.getPackageName()))) {
            return sharedPreferences.getBoolean(PluginKeys.getPreferenceKey(object.getPackageName()),
                    object.isAllowedByDefault());
        } else {
            return sharedPreferences.getBoolean(PluginKeys.getPreferenceKey(object.getName()),
                    object.isAllowedByDefault());
        }
    }

    public static boolean isVisibleByKey(Context context, String key, boolean visibility) {
        String name = String.format("is_%s_visible", key);
        // The caller's visibility value is used only when the key is missing.
        return getSharedPreferences(context)
                .getBoolean(name, visibility);
    }

    /**
     * The first call caches the default preferences, and later calls return that cached instance
     * whatever context they pass.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return sharedPreferences;
    }
}
