/*
 * Static readers over the common data preferences file: the shortcut's position, enabled state and
 * hint countdown, the notification and host location flags, and a start host state. Only the
 * countdown has a writer here. Each call opens the file by name, so no state is held between
 * calls.
 */
package com.evririo.magazinesdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;

public final class ShortcutPrefs {

    public static PointF getShortcutPosition(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE);
        final PointF pos = new PointF();
        pos.x = prefs.getFloat("shortcut_position_x_key", 0.0f);
        // The defaults of 0.0 and 0.3 apply per key, so a stored x with no stored y still yields a
        // y of 0.3.
        pos.y = prefs.getFloat("shortcut_position_y_key", 0.3f);
        return pos;
    }

    public static boolean isShortcutEnabled(final Context context) {
        return context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE)
            .getBoolean("shortcut_enabled_state_key", false);
    }

    public static int getShortcutHintCountdown(final Context context) {
        return context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE)
            .getInt("shortcut_hint_animation_countdown_key", 0);
    }

    /**
     * apply writes in the background, but the new value is visible to getShortcutHintCountdown at
     * once.
     */
    public static void setShortcutHintCountdown(final Context context, final int count) {
        final SharedPreferences.Editor prefs = context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE).edit();
        prefs.putInt("shortcut_hint_animation_countdown_key", count);
        prefs.apply();
    }

    /**
     * Unlike the shortcut flag, a missing key reads as true here, and the same holds for the host
     * location flag below.
     */
    public static boolean areNotificationsEnabled(final Context context) {
        return context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE)
            .getBoolean("notifications_enabled_state_key", true);
    }

    public static boolean isLocParamsReportingAllowedByHost(final Context context) {
        return context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE)
            .getBoolean("loc_params_reporting_allowed_by_host_key", true);
    }

    public static String getStartHostState(final Context context) {
        return context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE)
            .getString("start_host_enabled_state_reporting_key", "");
    }
}
