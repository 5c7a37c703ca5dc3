package com.evririo.lockscreen.plugins.statusbarnotifications.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.evririo.angrybirdsstart.R;

/**
 * Implementation of the {@link NotificationSecuritySource} which does not detect the system security state.
 * <p/>
 * It provides the Notification Security value tracked in the application preferences.
 */
public class PreferenceSecuritySource implements NotificationSecuritySource {

    private final SharedPreferences mPreferences;
    private final Context mContext;
    private final String showAllContentValue;

    public PreferenceSecuritySource(Context context, SharedPreferences preferences) {
        mPreferences = preferences;
        mContext = context;
        showAllContentValue = mContext.getString(R.string.notifcation_security_show_all_content_value);
    }

    @Override
    public String getNotificationSecurity() {
        final String keyNotifcaitionSettings = mContext.getString(R.string.notifcaitions_security_settings_key);
        // This returns the value last stored under this key, including one written by
        // NotificationSecurityReader. Show-all-content is the default when nothing was stored.
        return mPreferences.getString(keyNotifcaitionSettings, showAllContentValue);
    }
}
