/*
 * Derives the notification security value from the two lock-screen settings in Settings.Secure,
 * finding their key names by reflection, and writes the result into the app preferences under the
 * security settings key. When either setting is absent or any step throws, it returns the value
 * held by PreferenceSecuritySource instead. The key names are cached in fields after the first
 * successful lookup, so later calls only read the settings.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;

import java.lang.reflect.Field;

/**
 * The reader of notification security user preference value. Based on reflection.
 */
public class NotificationSecurityReader implements NotificationSecuritySource {

    private final static String TAG = NotificationSecurityReader.class.getSimpleName();
    private final SharedPreferences mPreferences;
    private final Context mContext;
    private String showNotificationsKey;
    private Field showNotificationsField;
    private String allowPrivateKey;
    private Field allowPrivateField;
    /**
     * Both strings are resolved once in the constructor and are the only two values this reader
     * derives itself.
     */
    private final String showAllContentValue;
    private final String hideSensitiveContentValue;


    public NotificationSecurityReader(Context context, SharedPreferences preferences) {
        mPreferences = preferences;
        mContext = context;
        showAllContentValue = mContext.getString(R.string.notifcation_security_show_all_content_value);
        hideSensitiveContentValue = mContext.getString(R.string.notifcation_security_hide_sensitive_content_value);
    }

    @Override
    public String getNotificationSecurity() {
        // Starts as show-all, so it stays show-all when both settings are 1 or more.
        String securityValue = showAllContentValue;
        try {
            try {
                final Class settings = Settings.Secure.class;
                loadSecureSettingKeys(settings);
                // -1 is the default for a setting that is not present, so a negative value marks
                // it as unavailable.
                final int allowPrivate = Settings.Secure.getInt(mContext.getContentResolver(), allowPrivateKey, -1);
                final int showNotifications = Settings.Secure.getInt(mContext.getContentResolver(), showNotificationsKey, -1);

                if (allowPrivate < 0 || showNotifications < 0) {
                    Logger.debug(TAG, "syncNotificationSecurityState() - Return! Invalid values!");
                    securityValue = NotificationSecurityFactory.createFor(false, mContext, mPreferences).getNotificationSecurity();
                    return securityValue;
                }

                // If you have at least one "hide content" policy enabled
                if (allowPrivate < 1 || showNotifications < 1) {
                    // For example, allowPrivate 0 and showNotifications 1 gives hide-sensitive,
                    // while 1 and 1 keeps show-all.
                    securityValue = hideSensitiveContentValue;
                }


                // Storing the derived value means the preference source later returns the last
                // value read from the system settings.
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(mContext.getString(R.string.notifcaitions_security_settings_key), securityValue);
                editor.apply();

            } catch (Exception e) {
                Logger.debug(TAG, "syncNotificationSecurityState() - exception has occured! ");
                // Reflection and settings failures land here, and the fallback reads the stored
                // preference, which defaults to show-all.
                securityValue = NotificationSecurityFactory.createFor(false, mContext, mPreferences).getNotificationSecurity();
            }
        } finally {
            // Returning from finally makes securityValue the result on every path, including the
            // early return above.
            return securityValue;
        }
    }

    @SuppressWarnings({ "rawtypes" })
    private void loadSecureSettingKeys(Class settings) throws NoSuchFieldException, IllegalAccessException {
        if (allowPrivateField == null) {
            showNotificationsField = settings.getField("LOCK_SCREEN_SHOW_NOTIFICATIONS");
            showNotificationsKey = (String) showNotificationsField.get(null);

        }

        if (allowPrivateField == null) {
            allowPrivateField = settings.getField("LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS");
            allowPrivateKey = (String) allowPrivateField.get(null);
        }
    }
}
