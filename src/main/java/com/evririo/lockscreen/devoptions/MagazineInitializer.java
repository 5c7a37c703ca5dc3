/*
 * Configures the Magazine SDK at application start and keeps its sync, its notifications and the
 * optional NotificationService component in step with the magazine shortcut setting. initialize
 * records the activation mode and applies the shortcut state, then initializes the SDK with
 * publisher values from app config. refreshShortcut, refreshShortcutState and onShortcutChanged
 * re-apply the state later. The shortcut counts as enabled only when both the user setting and the
 * config flag allow it.
 */
package com.evririo.lockscreen.devoptions;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ActivationMode;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.component.Preferences;
import com.evririo.lockscreen.partner.lifecycle.ApplicationInitCallback;
import com.evririo.lockscreen.plugins.statusbarnotifications.NotificationService;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Settings2;
import com.evririo.magazinesdk.Magazine;

import java.util.HashMap;
import java.util.Map;

public class MagazineInitializer implements ApplicationInitCallback {

    private static final String TAG = MagazineInitializer.class.getSimpleName();

    private final Application application;
    private final PackageManager packageManager;
    private final ComponentName notificationComponent;
    private final Preferences appConfig;

    MagazineInitializer(final Application application) {
        this.application = application;

        packageManager = this.application.getPackageManager();

        // When the resource flag is off, the component stays null and every step that would enable
        // or disable NotificationService is skipped.
        if (this.application.getResources().getBoolean(R.bool.status_bar_notification_service_enabled)) {
            this.notificationComponent = new ComponentName(this.application, NotificationService.class);
        } else {
            this.notificationComponent = null;
        }

        appConfig = application.getComponentProvider();
    }

    @UiThread
    @Override
    public void onApplicationInit(@NonNull final Application application) {
        initialize();
    }

    public void initialize() {
        final ActivationMode activationMode = getActivationMode();

        final Map<String, String> extraParameters = new HashMap<String, String>();
        // Passes the activation mode's enum name to the SDK under a key read from resources.
        extraParameters.put(application.getString(R.string.magazine_dcd_activation_mode_extra_param), activationMode.name());

        final boolean isShortcutEnabled = isShortcutEnabled();

        // Shortcut state is applied before Magazine.initialize runs, so the sync and notification
        // flags are already set at that point.
        Magazine.saveStartHostEnabledState(application, activationMode.getName());
        applyShortcutState(activationMode, isShortcutEnabled);

        Magazine.initialize(
                application,
                appConfig.stringPreferences.magazineSdkPublisherId.get(),
                appConfig.stringPreferences.magazineSdkActivationKey.get(),
                appConfig.stringPreferences.magazineSdkSubPublisherId.get(),
                extraParameters);

        Magazine.setLoggingEnabled(false);

        // This step can only return a disabled component to its default state; it never disables
        // the component.
        if (notificationComponent != null) {
            // Re-enable the notification service when the shortcut is enabled
            if (isShortcutEnabled && packageManager.getComponentEnabledSetting(notificationComponent) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                packageManager.setComponentEnabledSetting(notificationComponent, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
            }
        }
    }

    private ActivationMode getActivationMode() {
        return application.getActivationMode();
    }

    public void refreshShortcut() {
        refreshShortcutState();
    }

    public void refreshShortcutState() {
        updateShortcut(getActivationMode());
    }

    public void onShortcutChanged(final boolean isShortcutEnabled) {
        // Uses the value passed in instead of re-reading preferences, for example when the setting
        // has just changed.
        applyShortcutState(getActivationMode(), isShortcutEnabled);
    }

    private void updateShortcut(@NonNull final ActivationMode mode) {
        applyShortcutState(mode, isShortcutEnabled());
    }

    private void applyShortcutState(@NonNull final ActivationMode mode, final boolean shortcutEnabled) {
        Logger.debug(TAG, "Current actual shortcut enabled state is: " + shortcutEnabled);

        Magazine.setSyncEnabled(application, shortcutEnabled);
        Magazine.setNotificationsEnabled(application, shortcutEnabled); //  Enable notifications only if shortcut is enabled

        if (notificationComponent != null) {
            // A non-ACTIVE mode with the shortcut off disables the component. With the shortcut
            // on, a disabled component goes back to its default state. In ACTIVE mode with the
            // shortcut off, the component is left as it is.
            if (mode != ActivationMode.ACTIVE && !shortcutEnabled) {
                // DONT_KILL_APP keeps the running process alive while the component's state
                // changes.
                packageManager.setComponentEnabledSetting(notificationComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                Logger.debug(TAG, "NotificationService has been disabled");
            } else if (shortcutEnabled && packageManager.getComponentEnabledSetting(notificationComponent) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                packageManager.setComponentEnabledSetting(notificationComponent, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                Logger.debug(TAG, "NotificationService has been enabled");
            }
        }
    }

    public boolean isShortcutEnabled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);

        final Settings2.Preference2<Boolean> shortcutConfigurable = appConfig.appPreferences.magazineShortcutAvailable;

        // If the user setting is true but magazineShortcutAvailable is false, the result is false.
        // An unset user setting falls back to the resource default.
        final boolean result = prefs.getBoolean(application.getString(R.string.settings_magazine_shortcut_enabled_key),
                application.getResources().getBoolean(R.bool.magazine_shortcut_enabled_default_value)) && shortcutConfigurable.get();

        Logger.debugFormat(TAG, "isShortcutEnabled(): %s", result);

        return result;
    }
}
