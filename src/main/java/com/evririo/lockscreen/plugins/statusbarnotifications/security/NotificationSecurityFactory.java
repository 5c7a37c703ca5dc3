/*
 * Picks which NotificationSecuritySource supplies the notification security value: the system
 * reader based on reflection, or the value stored in the app preferences. create decides from the
 * application's useSystemNotificationSecurity setting. createFor takes that choice as a boolean,
 * which lets the reader fall back to the preference source without consulting the setting.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.evririo.lockscreen.Application;

public class NotificationSecurityFactory {
    /**
     * Create the {@link NotificationSecuritySource} according to the application settings.
     */
    public static NotificationSecuritySource create(Context context, SharedPreferences preferences) {
        return Application.getInstance().getComponentProvider().settings.useSystemNotificationSecurity.get().booleanValue() ?
                new NotificationSecurityReader(context, preferences) : new PreferenceSecuritySource(
                                                                                                    context, preferences);
    }

    public static NotificationSecuritySource createFor(boolean androidL, Context context, SharedPreferences preferences) {
        return androidL ? new NotificationSecurityReader(context, preferences) : new PreferenceSecuritySource(
                                                                                                              context, preferences);
    }
}
