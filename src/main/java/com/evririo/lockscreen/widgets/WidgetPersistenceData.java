/*
 * Reads a widget's enabled, visible and toggle flags from preferences that a subclass supplies,
 * falling back to each preference's default. It also packs them into a short digit string for
 * reporting and lists the same three preferences for bulk updates from an intent.
 */
package com.evririo.lockscreen.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

abstract class WidgetPersistenceData {

    private final String widgetId;
    private final WidgetPreference enabledPref;
    private final WidgetPreference visiblePref;
    private final WidgetPreference togglePref;

    // Fixed values appended at the end of the preferences info
    private static final int notificationEnabled = 2;
    private static final int userNotificationEnabled = 2;

    public WidgetPersistenceData(String widgetId, WidgetPreference enabledPref, WidgetPreference visiblePref, WidgetPreference togglePref) {
        this.widgetId = widgetId;
        this.enabledPref = enabledPref;
        this.visiblePref = visiblePref;
        this.togglePref = togglePref;
    }

    public final boolean isEnabled(Context ctx) {
        return getBooleanPref(ctx, enabledPref);
    }

    public final boolean isToggle(Context ctx) {
        return getBooleanPref(ctx, togglePref);
    }

    public final boolean isVisible(Context ctx) {
        return getBooleanPref(ctx, visiblePref);
    }

    /**
     * Reads by persistence key with the preference's own default, so a missing entry yields that
     * default.
     */
    private boolean getBooleanPref(Context ctx, WidgetPreference pref) {
        return getPreferences(ctx).getBoolean(pref.getPersistanceKey(), pref.getDefaultValue());
    }

    protected abstract SharedPreferences getPreferences(Context ctx);

    public String getWidgetId() {
        return widgetId;
    }

    /**
     * Builds a fresh list in enabled, visible, toggle order, which callers may change.
     */
    public List<WidgetPreference> getAllBooleanPreferences() {
        return Lists.newArrayList(enabledPref, visiblePref, togglePref);
    }

    public final String getBooleanPreferencesInfo(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        SharedPreferences prefs = getPreferences(context);

        String enabledKey = enabledPref.getKey();

        // The layout is id, underscore, then digits: enabled (by persistence key), the enabled
        // _byuser flag (plain key), visible and toggle (plain keys), then the two fixed 2s; if
        // enabled and visible are true and the rest false, the result is "<id>_101022".
        stringBuilder.append(getWidgetId()).append("_")
        .append(toInt(isEnabled(context))).append(toInt(prefs.getBoolean(String.format("%s_byuser", enabledKey), false)));

        for (WidgetPreference pref : ImmutableList.of(visiblePref, togglePref)) {
            stringBuilder.append(toInt(prefs.getBoolean(pref.getKey(), pref.getDefaultValue())));
        }
        stringBuilder.append(notificationEnabled).append(userNotificationEnabled);

        return stringBuilder.toString();
    }

    private static int toInt(boolean bool) {
        return bool ? 1 : 0;
    }

    public String getEnabledPersistanceKey() {
        return enabledPref.getPersistanceKey();
    }
}
