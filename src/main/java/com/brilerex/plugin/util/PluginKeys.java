package com.brilerex.plugin.util;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.settings.SettingItem;

import java.util.Locale;

/**
 * Names of the shared preference keys (and bundle keys) that hold a plugin's state, and the flags
 * that report it to the server.
 */
public final class PluginKeys {

    private PluginKeys() {
    }

    /** "1" for true, "0" for false. */
    public static String toFlag(boolean value) {
        return value ? "1" : "0";
    }

    public static String toKeyFlag(boolean value) {
        return toFlag(value);
    }

    /** The enabled key of an item stored under the given name: "My Feed" gives "enable_my_feed". */
    public static String getPreferenceKey(String name) {
        return "enable_" + String.valueOf(name).replace(" ", "_").toLowerCase(Locale.US);
    }

    public static String toPreferenceKey(String name) {
        return getPreferenceKey(name);
    }

    /** The key of a settings item: its plugin's id, or its package name when it has no plugin. */
    public static String getPluginKey(SettingItem item) {
        return item.getPlugin() != null ? item.getPlugin().getPluginId() : item.getPackageName();
    }

    public static String getKeyName(SettingItem item) {
        return getPluginKey(item);
    }

    public static String getVisibilityKey(SettingItem item) {
        return getPluginKey(item);
    }

    public static String getSettingVisibleKey(SettingItem item) {
        return getPluginKey(item);
    }

    public static String getToggleKey(String pluginKey) {
        return String.format("is_%s_toggle", pluginKey);
    }

    public static String getEnabledKey(ILockScreenPlugin plugin) {
        return plugin.getPluginEnabledKeyByPackage();
    }

    public static String getNotificationKey(ILockScreenPlugin plugin) {
        return plugin.getPluginNotificationEnabledKey();
    }

    public static String getVisibleKey(ILockScreenPlugin plugin) {
        return "visible_" + plugin.getPluginId();
    }

    public static String getInteractionKey(ILockScreenPlugin plugin) {
        return "user_interaction_" + plugin.getPluginId();
    }

    public static String getNotificationInteractionKey(ILockScreenPlugin plugin) {
        return "notification_user_interaction_" + plugin.getPluginId();
    }

    public static String getEnforceKey(ILockScreenPlugin plugin) {
        return "enforce_" + plugin.getPluginId();
    }

    public static String getToEnforceKey(ILockScreenPlugin plugin) {
        return "to_enforce_" + plugin.getPluginId();
    }

    /** Whether the server lets the user turn the plugin on and off (its toggle). */
    public static String getEnabledForUserKey(ILockScreenPlugin plugin) {
        return "enabled_for_user_" + plugin.getPluginId();
    }

    public static String getEnabledByUserKey(ILockScreenPlugin plugin) {
        return getEnabledForUserKey(plugin);
    }
}
