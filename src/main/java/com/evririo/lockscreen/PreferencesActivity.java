/*
 * Builds the lock screen's settings screen. It inflates the preference tree from XML, then wires
 * click and change listeners onto preferences found by key. It removes entries that app flags,
 * resource booleans, API level, SIM state or the search provider rule out, and reports most user
 * actions to the GA analytics object. One ScreenDimmer follows whichever window is in front: a
 * sub-screen's dialog while it is open, then the activity window again through onDismiss. onResume
 * re-runs the lock-toggle, notification and magazine setup, and onSharedPreferenceChanged updates
 * summaries, the notifications plugin and the app language as values are stored.
 */
package com.evririo.lockscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.activities.BasePreferenceActivity;
import com.evririo.lockscreen.component.Preferences;
import com.evririo.lockscreen.customization.CpuUsageMonitor;
import com.evririo.lockscreen.customization.CustomizationConnector;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.launcher.LauncherHelper;
import com.evririo.lockscreen.plugins.PluginPreferences;
import com.evririo.lockscreen.plugins.search.SearchProviders;
import com.evririo.lockscreen.plugins.search.VoiceLanguageDetailsChecker;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.plugins.startergallery.StarterGalleryActivity;
import com.evririo.lockscreen.plugins.statusbarnotifications.TransparentActivity;
import com.evririo.lockscreen.plugins.statusbarnotifications.StatusBarHelper;
import com.evririo.lockscreen.plugins.statusbarnotifications.StatusBarNotificationPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.settings.FeedbackDialog;
import com.evririo.lockscreen.settings.NotificationsControlSettings;
import com.evririo.lockscreen.settings.PostponeStartDialog;
import com.evririo.lockscreen.settings.ShortcutSettingsActivity;
import com.evririo.lockscreen.settings.SmartRateUsDialog;
import com.evririo.lockscreen.settings.ThemeSettingsActivity;
import com.evririo.lockscreen.settings.WidgetSettingActivity;
import com.evririo.lockscreen.settings.DisableStartDialog;
import com.evririo.lockscreen.settings.DisableStartFeedbackDialog;
import com.evririo.lockscreen.settings.views.TogglePreference;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.tutorial.TutorialActivity;
import com.evririo.lockscreen.ui.utils.ScreenDimmer;
import com.evririo.lockscreen.ui.utils.LanguageHelper;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.TelephonyInfo;
import com.evririo.lockscreen.utils.permissions.PermissionPluginState;
import com.evririo.lockscreen.utils.permissions.PermissionRequestReason;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.widgets.WidgetManager;
import com.evririo.magazinesdk.Magazine;
import com.google.android.gcm.GCMRegistrar;
import com.brilerex.plugin.MainWebViewActivity;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own dismiss, show and shared-preference listener. The dimmer handling in onShow and
 * onDismiss and the reactions in onSharedPreferenceChanged are therefore shared by every
 * sub-screen and dialog that registers this activity.
 */
public class PreferencesActivity extends BasePreferenceActivity implements OnDismissListener,
        OnShowListener, OnSharedPreferenceChangeListener {
    protected static final String TAG = PreferencesActivity.class.getSimpleName();

    /**
     * Static cache for the release-date summary. It stays null until getBuildDate fills it the
     * first time the about screen is opened, and is then reused by every later instance in the
     * same process.
     */
    public static String buildDate = null;

    private GA analytics;
    /**
     * Holds the single custom dialog this activity opened itself: the disable dialog, or the
     * feedback or postpone dialog that replaces it. onPause dismisses it and resets it to null.
     */
    private Dialog activeDialog;
    /**
     * Boxed copy of the disableDeveloperOptions flag, read once in initAboutAppPreferences. When
     * true, the version and release-date tap counters are never attached, so developer options
     * cannot be unlocked.
     */
    private Boolean devOptionsDisabled;
    /**
     * Mirrors the stored "is_dev_options_hidden_key" value, which defaults to true. It flips to
     * false the first time the tap counter unlocks developer options, so the unlock branch can run
     * at most once per activity instance.
     */
    private boolean devOptionsHidden;
    private LanguageHelper languageManager;
    /**
     * Read once in onCreate from the "force_disable" preference. While true, clicking the enable
     * toggle opens no dialog, and finish() does not relaunch the locker.
     */
    private boolean forceDisable;
    /**
     * Created at the end of onCreate, after the init methods. The listeners that use it only run
     * on later clicks, and onResume comes after onCreate, so it is set before first use.
     */
    private ScreenDimmer screenDimmer;
    private SharedPreferences mPreferences;
    private Context mContext;
    /**
     * Small state machine shared by the notification-state click listener and onNewIntent. It
     * records whether the call/SMS permission request was already fired for the current click, so
     * the follow-up click can pass through instead of asking again.
     */
    private PermissionPluginState permissionState = PermissionPluginState.PERMISSION_NEVER_CHECKED;

    //region Lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // On API 23 and up this value is overwritten on every create, before the preference XML is
        // inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("notifcation_settings_default_value", "disable_notifications_value").apply();
        }

        // Must run before every init method, because each one looks preferences up by key in this
        // tree. Most of them cast and dereference the result directly, so a key missing from the
        // XML throws here.
        addPreferencesFromResource(R.xml.preferences);

        AppUtils.unlockOrientationIfBigScreen(this);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read only once; a later change to force_disable is not seen until the activity is
        // created again.
        forceDisable = mPreferences.getBoolean("force_disable", false);

        // Order matters: some init methods remove preferences that later ones look up again. For
        // example, initSecurityPreferences may drop the security sub-screen, which is why
        // initAdvancedPreferences null-checks it.
        initEnableLockScreenPreference();
        initWidgetPreferences();
        initSecurityPreferences();
        initAdvancedPreferences();
        initLanguagePreference();
        initSharePreference();
        initFeedbackPreferences();
        initAboutAppPreferences();
        initFaqPreference(); // initialize help ui
        initRatingPreference();
        initTutorialPreference();
        initHomeButtonPreferences();
        initSetupPluginsPreference();
        initContactsAppsPreference();
        initThemePreference();
        initNotificationPreferences();
        initVoiceSearchPreference();

        // Obtained after the init methods, which is enough because those methods only touch
        // analytics inside listeners that fire on later clicks.
        analytics = GA.getInstance(this);
        analytics.onStart();

        // Registered for the activity's whole life and paired with the unregister call in
        // onDestroy.
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        // Seeds the dim period with the resource default only when no value has been stored yet.
        // This gives the dim list and its summary an entry to show from the first launch.
        if (!mPreferences.contains(getString(R.string.pref_screen_dim_key))) {
            mPreferences.edit().putString(getString(R.string.pref_screen_dim_key), getString(R.string.screen_dim_period_default_value)).apply();
        }
        // initialize dimmer
        screenDimmer = new ScreenDimmer(getWindow(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the preference store would keep calling back into a destroyed activity.
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
    //endregion

    //region init preferences methods
    private boolean isLauncherSettingEnabled() {
        // Both conditions are needed: the build must be debuggable and the removeLauncherSettings
        // flag on. Only then does initHomeButtonPreferences drop the home-button sub-screen
        // instead of wiring it.
        return Application.getInstance().isDebuggable() && Application.getInstance().getComponentProvider().appPreferences.removeLauncherSettings.get();
    }

    private void initSetupPluginsPreference() {
        Preference setupPluginsPref = findPreference(getString(R.string.pref_setup_plugins_key));
        setupPluginsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(PreferencesActivity.this, StarterGalleryActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    private void initContactsAppsPreference() {
        Preference shortcutPref = findPreference(getString(R.string.pref_select_contacts_and_favorite_apps_key));
        shortcutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setClass(PreferencesActivity.this, ShortcutSettingsActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    private void initThemePreference() {
        Preference magazinePref = findPreference(getString(R.string.pref_select_theme_key));
        magazinePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setClass(PreferencesActivity.this, ThemeSettingsActivity.class);
                startActivity(intent);

                return true;
            }
        });
    }

    private void initWidgetPreferences() {

        // Uses R.id.change_widget_size as the request code. onActivityResult has no case for it,
        // so the result only reaches the default branch and the launcher-toggle realignment.
        findPreference(getString(R.string.setting_resize_widgets_key)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() { // Preference
                                                             // Opened
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        Intent intent = new Intent();
                        intent.setClass(PreferencesActivity.this, WidgetSettingActivity.class);
                        startActivityForResult(intent, R.id.change_widget_size);

                        return true;
                    }
                });

        Preference batteryPreference = findPreference(getString(R.string.setting_screen_widgets_battery_meter_enabled_key));

        final PreferenceScreen widgetsSetupScreen = (PreferenceScreen) findPreference(getString(R.string.setting_screen_widgets_setup_key));

        // The framework shows a sub-screen's dialog before it calls the click listener, so
        // getDialog() already returns the open dialog here. The dimmer moves to that dialog's
        // window, and the activity's onDismiss moves it back afterwards. Returning false leaves
        // the framework's remaining click handling in place.
        widgetsSetupScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                screenDimmer.attachWindow(widgetsSetupScreen.getDialog().getWindow());
                widgetsSetupScreen.getDialog().setOnDismissListener(PreferencesActivity.this);
                return false;
            }
        });

        // The battery meter preference is always handed to WidgetManager. The alarm preference
        // below is handed over only after it has been removed from the sub-screen.
        WidgetManager.setupPreference(batteryPreference, widgetsSetupScreen, this);

        // With the alarm widget flag off, the alarm entry is removed from the widgets sub-screen,
        // then still passed to WidgetManager together with that screen.
        if (!Application.getInstance().getComponentProvider().appPreferences.alarmWidgetEnabled.get()) {
            Preference alarmPreference = findPreference(getString(R.string.setting_screen_widgets_alarm_enabled_key));
            widgetsSetupScreen.removePreference(alarmPreference);
            Logger.debug(TAG, "initializeWidgetSetting() - Remove Alarm Widget!");
            WidgetManager.setupPreference(alarmPreference, widgetsSetupScreen, this);
        }
    }

    private void initHomeButtonPreferences() {
        // When launcher settings are flagged for removal, the whole home-button sub-screen is
        // dropped. None of the listeners in the else branch are attached, so the toggle lookups
        // there never run.
        if (isLauncherSettingEnabled()) {
            final PreferenceCategory homeButtonPreferenceCategory = (PreferenceCategory) findPreference(
                    getString(R.string.pref_category_functionality_key));
            PreferenceScreen homeButtonPreference = (PreferenceScreen) findPreference(getString(R.string.setting_home_button_settings_key));
            if (homeButtonPreference != null) {
                Logger.debug(TAG, "initializeHomeButtonSettings() - remove default launcher preference!");
                homeButtonPreferenceCategory.removePreference(homeButtonPreference);
            }
        } else {
            // home button
            final com.evririo.lockscreen.launcher.HomeButtonWizardManager homeButtonWizard =
                    com.evririo.lockscreen.launcher.HomeButtonWizardManager.getInstance();
            
            TogglePreference homeButtonSolutionTogglePreference = (TogglePreference)findPreference(
                    getString(R.string.setting_enable_home_button_solution_key));

            // The toggle shows whether this app is currently the default launcher, not the value
            // stored for the key. The stored value can drift, so onStart's callback and
            // onActivityResult re-sync it.
            homeButtonSolutionTogglePreference.setChecked(LauncherHelper.isDefaultLauncherSelf(this));

            // Returns true, so the new checked value is stored at once. The launcher chooser's
            // outcome comes back later through the wizard callback set in onStart and through
            // onActivityResult, and both reset the toggle from the real default launcher.
            homeButtonSolutionTogglePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object isChosen) {
                    final boolean enable = ((Boolean) isChosen);
                    analytics.reportHomeButtonWizard(enable);
                    homeButtonWizard.showLauncherChooser(PreferencesActivity.this, enable);
                    return true;
                }
            });

            final Preference setLauncherAfterUnlock = findPreference(getString(R.string.setting_set_launcher_after_unlock_key));
            setLauncherAfterUnlock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    homeButtonWizard.showLauncherDialog(PreferencesActivity.this);
                    analytics.reportHomeLauncherAfterUnlock();
                    return true;
                }
            });
            
            final PreferenceScreen homeButtonPreference =
                    (PreferenceScreen) findPreference(getString(R.string.setting_home_button_settings_key));

            homeButtonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Same dimmer handoff as the other sub-screens; here the open is also reported
                    // to analytics.
                    screenDimmer.attachWindow(homeButtonPreference.getDialog().getWindow());
                    homeButtonPreference.getDialog().setOnDismissListener(PreferencesActivity.this);
                    analytics.reportHomeButtonOpened();
                    return true;
                }
            });
        }
    }

    private void initSecurityPreferences() {
        // removeSecurityIfDisabled returns the hide flag. When it is true the security sub-screen
        // has already been removed, so nothing in this block is wired.
        if (!removeSecurityIfDisabled()) {
            final PreferenceScreen securityPreference = (PreferenceScreen) findPreference(getString(R.string.settings_security_category_key));
            securityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    screenDimmer.attachWindow(securityPreference.getDialog().getWindow());
                    // The security screen sits inside the advanced screen, so on dismiss the
                    // dimmer goes back to the advanced screen's still-open dialog, not to the
                    // activity window. That dialog exists because the security screen can only be
                    // reached while the advanced screen is open.
                    securityPreference.getDialog().setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            final PreferenceScreen advanceSettingPreference = (PreferenceScreen) findPreference(getString(R.string.setting_advanced_key));
                            screenDimmer.attachWindow(advanceSettingPreference.getDialog().getWindow());
                        }
                    });
                    analytics.reportSecurityMenuClick();
                    return true;
                }
            });

            Preference securityOptionPreference = findPreference(getString(R.string.setting_disable_native_security_key));
            //handle disable native security option status
            if (getResources().getBoolean(R.bool.is_need_to_display_use_native_security_option)) {
                if (securityOptionPreference != null) {
                    securityOptionPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            boolean enabled = (Boolean) newValue;
                            analytics.reportSecurityState(enabled);
                            // After the new mode is stored and reported, the running locker
                            // instance is torn down and the manager service restarted, so the next
                            // lock is built with the changed setting.
                            LockerActivity.destroyCurrent();
                            Application.getInstance().restartManagerService();
                            return true;
                        }
                    });
                }

                Preference nativeSecurity = findPreference(getString(R.string.setting_native_security_key));
                //open native security app
                nativeSecurity.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                        analytics.reportNativeSecurityOpened();
                        return true;
                    }
                });
                //handle click on whole native security menu item
                if (securityOptionPreference != null) {
                    // The option item carries both listeners: the change listener restarts the
                    // locker, and this click listener opens the system password screen like the
                    // native-security entry above.
                    securityOptionPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                            analytics.reportNativeSecurityOpened();
                            return true;
                        }
                    });
                }
            } else {
                final PreferenceCategory securityOptionCategory =
                        (PreferenceCategory) findPreference(getString(R.string.pref_category_functionality_key));
                if (securityOptionPreference != null) {
                    securityOptionCategory.removePreference(securityOptionPreference);
                }
            }
        }
    }

    /**
     * Runs from onCreate and again from every onResume. Each run replaces the click listener when
     * the option is kept, and tries the removal again when hideDisableOption is set; by then the
     * preference may already be gone, and both lookups null-guard the removal.
     */
    private void initEnableLockScreenPreference() {
        Preference lockScreenPref = findPreference(getString(R.string.setting_enable_lockscreen_pref_key));
        //hide enable lock screen
        if (Application.getInstance().getComponentProvider().appPreferences.hideDisableOption.get()) {
            PreferenceCategory aboutAppPreferenceCategory = (PreferenceCategory) findPreference(getString(R.string.setting_about_app_key));

            if (aboutAppPreferenceCategory != null && lockScreenPref != null) {
                Logger.debug(TAG, "initializeEnableLockScreen() - removing disable option!");
                aboutAppPreferenceCategory.removePreference(lockScreenPref);
            }
        } else {
            lockScreenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // While forceDisable is set the click is still consumed, but no dialog opens
                    // and nothing is reported.
                    if (!forceDisable) {
                        // Stored in activeDialog so onPause can dismiss it. Registering the
                        // activity as OnShowListener moves the dimmer onto the dialog's window
                        // once it appears.
                        activeDialog = new DisableStartDialog(PreferencesActivity.this);
                        activeDialog.setOnShowListener(PreferencesActivity.this);
                        activeDialog.show();
                        // report for analytics
                        analytics.reportStartDialogDisabled("Open", "1", "");
                    }
                    return true;
                }
            });

        }
    }

    /**
     * Clears activeDialog before replacing it. The follow-up dialog is chosen from the
     * disableFeedbackType string preference, and showDisableFeedbackDialog assigns it to the same
     * field.
     */
    public void onDisableFeedbackConfirmed() {
        analytics.reportStartDialogDisabled("Disable action", "1", "");
        activeDialog = null;
        String feedbackType = Application.getInstance().getComponentProvider().stringPreferences.disableFeedbackType.get();
        Logger.debug(TAG, "initializeEnableLockScreen() - remove feedback dialog after disabling Start!");
        showDisableFeedbackDialog(feedbackType);

    }

    /**
     * Only a value equal to the second-screen feedback string, ignoring case, shows
     * DisableStartFeedbackDialog. Any other value shows the postpone dialog. feedbackType must not be null.
     */
    private void showDisableFeedbackDialog(String feedbackType) {
        if (feedbackType.equalsIgnoreCase(getString(R.string.disable_second_screen_settings_feedback_value))) {
            activeDialog = new DisableStartFeedbackDialog(this);
        } else {
            activeDialog = new PostponeStartDialog(this);
        }
        // Every dialog shown here uses the activity as OnShowListener, so the dimmer tracks it
        // just as it tracks the disable dialog.
        activeDialog.setOnShowListener(this);
        activeDialog.show();
    }

    /**
     * Disables Locker
     */
    public void disableLockScreen() {
        // Turns the locker off with the SETTINGS origin and tells SecurityService before closing.
        // finish() then relaunches LockerActivity only if isLockerEnabled() still reports true.
        Application.getInstance().setLockerEnabled(ActivationMode.DISABLED, Application.From.SETTINGS, true);
        SecurityService.onLockerDisabled(getApplicationContext());
        finish(); // close setting
    }

    @Override
    public void onBackPressed() {
        // Back goes through the overridden finish(), so leaving by back follows the same
        // locker-relaunch rule as any other exit.
        finish();
    }

    /**
     * Called from onCreate and from every onResume, so it must cope with being re-run on a tree an
     * earlier run already changed. The lookups that can be null after a removal are checked;
     * notifStatePreference itself is only checked before the first listener.
     */
    private void initNotificationPreferences() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.notification_settings_category_key));
        final Preference extAppManagementPref = findPreference(getString(R.string.open_app_notifcaitions_devicesettings_key));

        final ListPreference notifStatePreference = (ListPreference) getPreferenceScreen().findPreference(
                getString(R.string.notifcaitions_state_setting_key));
        if (notifStatePreference != null) {
            notifStatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // One requester instance is captured per listener; a fresh listener, and so a
                // fresh capture, is made on every run of this method.
                final PermissionRequester permissionRequester = PermissionRequester.getInstance();

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    boolean shouldHandleEvent = true;
                    String selectedValue = ((ListPreference)preference).getValue();
                    final String callsAndSMSValue = mContext.getString(R.string.sms_and_calls_notifications_value);

                    // Example: the stored value is the SMS-and-calls option, the permission is
                    // missing and the state is NEVER_CHECKED. The request fires, the state becomes
                    // CHECKED_BEFORE_USER_RESPONSE and the click is reported as handled. On the
                    // click that onNewIntent replays, the state no longer matches, so the else
                    // branch returns false and resets the state to NEVER_CHECKED.
                    if (selectedValue.equals(callsAndSMSValue) && !hasNotificationPermission(permissionRequester)
                            && permissionState == PermissionPluginState.PERMISSION_NEVER_CHECKED) {
                        permissionRequester.requestPermissions(PermissionRequestReason.USE_FEATURE,
                                PermissionsGroup.NOTIFICATION_SELECTION_SETTINGS);
                        permissionState = PermissionPluginState.PERMISSION_CHECKED_BEFORE_USER_RESPONSE;
                    } else {
                        shouldHandleEvent = false;
                        permissionState = PermissionPluginState.PERMISSION_NEVER_CHECKED;
                    }

                    return shouldHandleEvent;
                }
            });
        }

        // The SIM check only matters below API 18, where it decides between the lower-API list and
        // dropping the whole notification category.
        boolean simReady = TelephonyInfo.getInstance(mContext).isSlot0Ready();
        //API 18 and above, we allow access to android notification settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (extAppManagementPref != null) {
                extAppManagementPref.setOnPreferenceClickListener(createDeviceSettingsClickListener());
            }
            syncNotificationStateValue(notifStatePreference);
        } else {
            //API lower than 18.
            if (category != null && extAppManagementPref != null) {
                category.removePreference(extAppManagementPref);
            }
            if (simReady) {
                Logger.debug(TAG,"initializeNotificationSettings() - API Lower than KITKAT, sim IS ready!");
                setEntriesFromArray(notifStatePreference, R.array.notification_settings_entries_lower_API);
                setEntryValuesFromArray(notifStatePreference, R.array.notification_settings_values_lower_API);
                syncNotificationStateValue(notifStatePreference);
            } else {
                Logger.debug(TAG,"initializeNotificationSettings() - API Lower than KITKAT, no sim ready!");
                PreferenceScreen settingsPreference = (PreferenceScreen) findPreference(getString(R.string.setting_inner_settings_key));
                if (settingsPreference != null && category != null) {
                    settingsPreference.removePreference(category);
                }
                // The early return skips every listener and UI update below. The category has been
                // detached, so those preferences are no longer in the tree for them to act on.
                return; //return since settings are not relevant.
            }
        }
        // Looks up the same key as notifStatePreference, so both names point at one
        // ListPreference.
        final ListPreference notificationsState = (ListPreference) getPreferenceScreen().findPreference(
                getString(R.string.notifcaitions_state_setting_key));
        notificationsState.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                removeAppManagementPreferenceIfNeeded(extAppManagementPref, notificationsState);
                return true;
            }
        });
        // Applies the removal rule once for the stored value, so a stored disable state hides the
        // app-management entry as soon as the screen is built.
        if (notificationsState.getValue().equals(getString(R.string.disable_notifications_value))) {
            removeAppManagementPreferenceIfNeeded(extAppManagementPref, notificationsState);
        }
        // Changes to the security list are only reported to analytics, with the old and new
        // values; returning true lets the new value be stored.
        final ListPreference securityState = (ListPreference) getPreferenceScreen().findPreference(
                getString(R.string.notifcaitions_security_settings_key));
        if (securityState != null) {
            securityState.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPreference = (ListPreference) preference;
                    GA.getInstance(getApplicationContext()).reportSettingChange(
                            "Set Notifications Security",
                            "Android Notification Security Settings", listPreference.getValue(),
                            newValue.toString(), "Changed by User");
                    return true;
                }
            });
        }
        // Brings summaries, enabled states and the no-SIM arrays up to date before the final
        // change listener is attached.
        updateNotificationSettingsUI();

        notifStatePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference listPreference = (ListPreference) preference;
                boolean result;
                // The call/SMS permission is requested whenever that option is picked, even when
                // it is already the selected value.
                if (newValue.equals(mContext.getString(R.string.sms_and_calls_notifications_value))) {
                    requestCallSmsPermission();
                }

                // Re-picking the current value returns false, so nothing is stored or reported.
                // Otherwise the old value is saved under the previous-state key and the new one is
                // accepted.
                if (listPreference.getValue().equals(newValue)) {
                    result = false;
                } else {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString(mContext.getString(R.string.previous_notifcaitions_state_setting_key), listPreference.getValue());
                    editor.apply();

                    // Choosing show-all while the app's notification listener is off sends the
                    // user to the system listener settings first; the value is still accepted.
                    if(newValue.equals(mContext.getString(R.string.show_all_notifications_value)) &&
                            !StatusBarHelper.isNotificationListenerEnabled(mContext)) {
                        openNotificationListenerSettings();
                    }

                    GA.getInstance(getApplicationContext()).reportSettingChange(
                            "Set Notifications Mode",
                            "Android Notification Settings", listPreference.getValue(),
                            newValue.toString(), "");

                    result = true;
                }
                return result;
            }
        });

        // The summary shows the human-readable entry for the stored value rather than the raw
        // value string.
        notifStatePreference.setSummary(notifStatePreference.getEntry());

    }

    @NonNull
    private Preference.OnPreferenceClickListener createDeviceSettingsClickListener() {
        // On API 21 and up this opens the system Settings app's per-app notification list by
        // explicit component. Older versions get the generic application settings screen.
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent = new Intent().setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.Settings$NotificationAppListActivity"));
                } else {
                    intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                }
                //notify analytics
                GA.getInstance(getApplicationContext()).reportAndroidNotificationSettings();
                startActivity(intent);
                return true;
            }
        };
    }

    /**
     * Removes the entry only when all of these hold: the removeAppManagement flag is on, both the
     * category and the entry exist, and the mode is not show-all. Example: with the flag on and
     * the mode set to the disable value, the entry is removed; with the mode on show-all it stays.
     */
    private void removeAppManagementPreferenceIfNeeded(Preference extAppManagementPref, ListPreference notifStatePreference) {
        Logger.debug(TAG, "removeManageByApplicationPreferenceIfNeeded() - start!");
        if (Application.getInstance().getComponentProvider().appPreferences.removeAppManagement.get()) {
            final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.notification_settings_category_key));
            if (category != null && extAppManagementPref != null) {
                if (!notifStatePreference.getValue().equals(
                        getString(R.string.show_all_notifications_value))) {
                    Logger.debug(TAG, "removeManageByApplicationPreferenceIfNeeded() - remove application management!");
                    category.removePreference(extAppManagementPref);
                }
            }
        }
    }

    /**
     * Counterpart of the removal rule. With the flag on and the mode at show-all, a fresh entry is
     * added. Callers reach this only when the entry is absent from the tree.
     */
    private void addAppManagementPreferenceIfNeeded(ListPreference notifStatePreference) {
        if (Application.getInstance().getComponentProvider().appPreferences.removeAppManagement.get()) {
            final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.notification_settings_category_key));
            if (category != null) {
                if (notifStatePreference.getValue().equals(getString(R.string.show_all_notifications_value))) {
                    Logger.debug(TAG, "addManageByApplicationPreferenceIfNeeded() - add application management!");
                    addAppManagementPreference(category);
                }
            }
        }
    }

    /**
     * The new entry reuses the original key, title, summary and click listener, so later
     * findPreference calls and updateNotificationSettingsUI treat it like the one from XML.
     */
    private void addAppManagementPreference(PreferenceCategory category) {
        Preference extAppManagementPref = new Preference(mContext);
        extAppManagementPref.setKey(mContext.getString(R.string.open_app_notifcaitions_devicesettings_key));
        extAppManagementPref.setTitle(mContext.getString(R.string.open_app_notifcaitions_devicesettings_title));
        extAppManagementPref.setSummary(mContext.getString(R.string.open_app_notifcaitions_devicesettings_summary));
        extAppManagementPref.setOnPreferenceClickListener(createDeviceSettingsClickListener());
        category.addPreference(extAppManagementPref);
    }

    @TargetApi(18)
    private boolean hasNotificationPermission(PermissionRequester permissionRequester) {
        return permissionRequester.areGroupGranted(PermissionsGroup.NOTIFICATION_SELECTION_SETTINGS);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void syncNotificationStateValue(ListPreference notificationStatePref) {
        //Sync selected value with notifications mode value(view notifications or not)
        String resolvedNotificationsState = StatusBarHelper.resolveNotificationsState(getApplicationContext(), mPreferences);
        if (!resolvedNotificationsState.equals(notificationStatePref.getValue())) {
            notificationStatePref.setValue(resolvedNotificationsState);
        }

    }

    private void setEntryValuesFromArray(ListPreference pref, int values) {
        pref.setEntryValues(getResources().getStringArray(values));
    }

    private void setEntriesFromArray(ListPreference pref, int entries) {
        pref.setEntries(getResources().getStringArray(entries));
    }

    /**
     * Called once while the notification preferences are built and again whenever the notification
     * state key changes.
     */
    private void updateNotificationSettingsUI() {
        ListPreference statePreference = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.notifcaitions_state_setting_key));
        if (statePreference != null ) {
            statePreference.setSummary(statePreference.getEntry());
            ListPreference securityPreference = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.notifcaitions_security_settings_key));
            if (securityPreference != null) {
                //if can't control notification security, we should hide this option.
                if (Application.getInstance().getComponentProvider().appPreferences.hideNotificationSecurity.get()) {
                    PreferenceCategory parentCategory = (PreferenceCategory)findPreference(getString(R.string.notification_settings_category_key));
                    if (parentCategory != null) {
                        parentCategory.removePreference(securityPreference);
                    }
                } else {
                    String disableState = mContext.getString(R.string.disable_notifications_value);
                    // Example: with the mode at the disable value the security list is greyed out;
                    // any other mode enables it.
                    securityPreference.setEnabled(!statePreference.getValue().equals(disableState));
                    securityPreference.setSummary(securityPreference.getEntry());
                }
            }
            ListPreference preference = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.notifcaitions_state_setting_key));
            final Preference extendedPref = findPreference(getString(R.string.open_app_notifcaitions_devicesettings_key));
            //API 18 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                String showAllNotifications = mContext.getString(R.string.show_all_notifications_value);
                // The device-settings entry is clickable only when the mode is show-all and the
                // notification listener is enabled.
                boolean enabledListener = statePreference.getValue().equals(showAllNotifications)
                        && StatusBarHelper.isNotificationListenerEnabled(mContext);
                // If the entry is in the tree it may be removed; if it is missing it may be added
                // back, so switching the mode to and from show-all can toggle it.
                if (extendedPref != null) {
                    extendedPref.setEnabled(enabledListener);
                    removeAppManagementPreferenceIfNeeded(extendedPref, preference);
                } else {
                    addAppManagementPreferenceIfNeeded(preference);
                }
                //if no sim installed show relevant options.
                if (!TelephonyInfo.getInstance(mContext).isSlot0Ready()) {
                    Logger.debug(TAG, "updateNotificationSettingsUI() - API is KITKAT or more, NO sim!");
                    setEntriesFromArray(statePreference, R.array.notification_settings_entries_no_sim);
                    setEntryValuesFromArray(statePreference, R.array.notification_settings_values_no_sim);
                } else {
                    Logger.debug(TAG,"updateNotificationSettingsUI() - API is KITKAT or more, sim is ready!");
                }
            }

        }
    }

    private void requestCallSmsPermission() {
        PermissionRequester permissionRequester = PermissionRequester.getInstance();
        // Asks only when the call/SMS group is not fully granted; otherwise the method does
        // nothing.
        if (!permissionRequester.areGroupGranted(PermissionsGroup.CALL_SMS_NOTIF)) {
            permissionRequester.requestPermissions(PermissionRequestReason.USE_FEATURE, PermissionsGroup.CALL_SMS_NOTIF);
        }
    }

    private void openNotificationListenerSettings() {
        // Opens the system notification listener settings by action string. Half a second later,
        // through the UI-thread executor, it starts TransparentActivity in a new task.
        Intent sentIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivity(sentIntent);
        ExecutorsController.INSTANCE.UI_THREAD.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PreferencesActivity.this, TransparentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, 500);
    }

    private void initLanguagePreference() {
        // The helper gets the activity window. The language list's summary, default value and
        // value order all come from it and from the current resources.
        languageManager = new LanguageHelper(getWindow(), this);
        ListPreference languagePreference = (ListPreference) getPreferenceScreen()
                .findPreference(getString(R.string.pref_screen_languages_key));
        languagePreference.setSummary(languageManager.getLocaleDisplayName(getResources()));
        languageManager.setDefaultLanguage(languagePreference, getResources());
        languageManager.sortEntryValues(languagePreference);
    }

    private void initAdvancedPreferences() {
        // initialize Dim preference
        final ListPreference dimPreference = (ListPreference) getPreferenceScreen().findPreference(
                getString(R.string.pref_screen_dim_key));
        // With hideScreenDim set, the dim list is removed from the appearance category. Otherwise
        // its click moves the dimmer onto the list dialog and returns false so the framework's
        // default click handling continues.
        if (Application.getInstance().getComponentProvider().appPreferences.hideScreenDim.get()) {
            // remove preference from the preference screen
            PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.setting_appearance_key));
            if (category != null && dimPreference != null) {
                category.removePreference(dimPreference);
            }
        } else {
            dimPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    screenDimmer.attachWindow(dimPreference.getDialog().getWindow());
                    return false;
                }
            });
        }

        // The advanced screen gets the usual dimmer handoff. It also serves as the parent for the
        // removals below, which is why those preferences must sit directly in it.
        final PreferenceScreen advancedSettingPreference = (PreferenceScreen) findPreference(getString(R.string.setting_advanced_key));
        advancedSettingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                analytics.reportAdvancedSettingOpened();
                screenDimmer.attachWindow(advancedSettingPreference.getDialog().getWindow());
                advancedSettingPreference.getDialog().setOnDismissListener(PreferencesActivity.this);
                return true;
            }
        });

        // hints enabled
        CheckBoxPreference showHintsCBPref = (CheckBoxPreference) findPreference(getString(R.string.setting_advanced_hint_enabled_key));

        // This and the other checkbox listeners below only report the new value to analytics and
        // return true, so the framework still stores the change.
        showHintsCBPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object isCheked) {
                boolean selected = (Boolean) isCheked;
                analytics.reportHintsSetting(selected);
                return true;
            }
        });

        //enable status bar hiding
        CheckBoxPreference hideStatusBarCBPref = (CheckBoxPreference) findPreference(getString(R.string.setting_hide_status_bar));
        hideStatusBarCBPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object isCheked) {
                boolean hide = (Boolean) isCheked;
                analytics.reportFullScreenSetting(hide);
                return true;
            }
        });

        // notifications control
        final Preference notificationsControlPreference = findPreference(getString(R.string.pref_setup_notifications_control));

        // With hideNotificationsControl set, the entry is removed from the advanced screen.
        // Otherwise it opens NotificationsControlSettings.
        if (Application.getInstance().getComponentProvider().appPreferences.hideNotificationsControl.get()) {
            // remove preference from the preference screen
            advancedSettingPreference.removePreference(notificationsControlPreference);
        } else {
            notificationsControlPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(PreferencesActivity.this,
                            NotificationsControlSettings.class);
                    startActivity(intent);
                    Logger.debug(TAG, "open Notification control activity.");
                    return true;
                }
            });
        }
        //allow updates in roaming state
        CheckBoxPreference allowRoamingPreference = (CheckBoxPreference) findPreference(getString(R.string.setting_data_in_roaming));
        allowRoamingPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object isCheked) {
                boolean enabled = (Boolean) isCheked;
                analytics.reportRoamingSetting(enabled);
                return true;
            }
        });
        //vibrations
        CheckBoxPreference vibrateOnEventPreference = (CheckBoxPreference) findPreference(getString(R.string.setting_vibrate_key));
        vibrateOnEventPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object isCheked) {
                boolean enabled = (Boolean) isCheked;
                analytics.reportKeyFeedbackSetting(enabled);
                // Besides reporting the change, the vibration setting is pushed straight into
                // VibrationManager, so it applies without waiting for a re-read of preferences.
                VibrationManager.getInstance().setEnabled((Boolean) isCheked);
                return true;
            }
        });

        final PreferenceCategory functionalityPreferenceCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_functionality_key));
        Preference securityPreferenceCategory = findPreference(getString(R.string.settings_security_category_key));

        // Null-checked because removeSecurityIfDisabled may already have detached this screen.
        // findPreference does not find a detached preference, so the removal is skipped in that
        // case.
        if (securityPreferenceCategory != null && Application.getInstance().getComponentProvider().appPreferences.removeSecurityCategory.get()) {
            advancedSettingPreference.removePreference(securityPreferenceCategory);
        }

        // using WiFi only
        CheckBoxPreference onlyOnWiFiCBPref = (CheckBoxPreference) findPreference(getString(R.string.setting_wifi_only_pref_key));
        // A resource boolean decides whether the WiFi-only checkbox is offered; when it is false
        // the checkbox is removed from the advanced screen.
        if (getResources().getBoolean(R.bool.wifi_only_pref_visible)) {
            onlyOnWiFiCBPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object mobileDataFlag) {
                    boolean mobileDataFlagBoolean = (Boolean) mobileDataFlag;
                    analytics.reportWifiOnlySetting(mobileDataFlagBoolean);
                    return true;
                }
            });
        } else {
            advancedSettingPreference.removePreference(onlyOnWiFiCBPref);
        }

        //show settings icon
        CheckBoxPreference showSettingsIconCBPref = (CheckBoxPreference) findPreference(getString(R.string.show_setting_icon_key));
        showSettingsIconCBPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object show) {
                boolean showSettingsIcon = (Boolean) show;
                analytics.reportSettingsIconChange(showSettingsIcon);
                return true;
            }
        });

    }

    private void initRatingPreference() {
        Preference ratingPreference = findPreference(getString(R.string.setting_rating_key));

        ratingPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Starts SmartRateUsDialog as a no-history activity in a new task and passes the
                // value 2 under the "opened_form_bundle_key" extra.
                Intent i = new Intent(PreferencesActivity.this, SmartRateUsDialog.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("opened_form_bundle_key", 2);
                startActivity(i);
                return true;
            }
        });
        // The summary text is a format string that takes the application name.
        ratingPreference.setSummary(String.format(getString(R.string.setting_rating_description), getString(R.string.application_name)));

        PreferenceCategory aboutAppPreferenceCategory = (PreferenceCategory) findPreference(getString(R.string.setting_about_app_key));
        // The stored display_rate_us value wins; the resource boolean is only the default when
        // nothing is stored. A false result removes the rating entry from the about category.
        if (!mPreferences.getBoolean(getString(R.string.display_rate_us),
                getResources().getBoolean(R.bool.display_rate_us))) {
            aboutAppPreferenceCategory.removePreference(ratingPreference);
        }
    }

    private void initTutorialPreference() {
        Preference tutorialPreference = findPreference(getString(R.string.setting_tutorial_key));

        // When the useSecondTutorial flag is on, the title and summary switch to the second
        // tutorial text, and TutorialPreferenceListener also reports its clicks.
        if (Application.getInstance().getComponentProvider().appPreferences.useSecondTutorial.get()) {
            tutorialPreference.setTitle(R.string.setting_tutorial_text_second);
            tutorialPreference.setSummary(R.string.setting_tutorial_description_second);
        }

        tutorialPreference.setOnPreferenceClickListener(new TutorialPreferenceListener());

    }

    private class TutorialPreferenceListener implements OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Logger.debug(TAG, "TutorialPreferenceListener - trigger tutorial activity!");
            // The tutorial is started for a result with request code 1584 and an extra marking it
            // as launched from settings. onActivityResult handles that code only in its default
            // branch.
            Intent intent = TutorialActivity.createIntent(getApplicationContext(), false);
            intent.putExtra("launched_from_settings_bundle_key", true);

            startActivityForResult(intent, 1584);
            if (Application.getInstance().getComponentProvider().appPreferences.useSecondTutorial.get()) {
                analytics.reportSettingValue("Click", "Tutorial");
            }
            return true;
        }
    }

    private void initSharePreference() {
        Preference sharePreference = findPreference(getString(R.string.setting_share_key));
        ShareAppClickListener sharePreferenceClickListener = new ShareAppClickListener(this);
        sharePreference.setOnPreferenceClickListener(sharePreferenceClickListener);
    }

    /**
     * Holds the activity given at construction, so ShareHelper receives it as the share context.
     */
    private class ShareAppClickListener implements Preference.OnPreferenceClickListener {
        private Activity mActivity;

        public ShareAppClickListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            analytics.reportSlideShareStart();
            // Passes the application name, the package name and two fixed labels to ShareHelper,
            // after reporting the share start.
            ShareHelper.share(mActivity, getString(R.string.application_name),
                    getPackageName(), "ActiveLockScreen", "NA");
            return true;
        }
    }

    private PreferenceScreen getAboutAppScreen() {
        return (PreferenceScreen) findPreference(getString(R.string.setting_about_app_title_key));
    }

    private void initFeedbackPreferences() {
    	// In app feedback for "Report a bug"
    	Preference reportBugPref = findPreference(getString(R.string.setting_report_a_bug_key));
        // Each feedback entry below reports its click, then opens a FeedbackDialog with its own
        // description and extra strings.
        PreferenceScreen contactUsPreference = getContactUsScreen();
        reportBugPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
                analytics.applicationSettingsReporter.reportBugClick();
                new FeedbackDialog(PreferencesActivity.this, true, getString(R.string.setting_report_a_bug_description),
                        getString(R.string.setting_a_bug_extra),
                        Application.getInstance().getComponentProvider().stringPreferences.supportMail.get(),
                        false).show();
                return true;
			}
        });

        // In app feedback for "Sugget a new feature"
    	Preference suggestNewFeaturePref = findPreference(getString(R.string.setting_suggest_a_new_feature_key));
    	suggestNewFeaturePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
                analytics.applicationSettingsReporter.reportFeatureSuggestionClick();
                new FeedbackDialog(PreferencesActivity.this, true, getString(R.string.setting_suggest_a_new_feature_description),
                        getString(R.string.setting_a_new_feature_extra),
                        Application.getInstance().getComponentProvider().stringPreferences.supportMail.get(),
                        false).show();
                return true;
			}
		});

        //In app feedback for "Report copyright violation"
        Preference reportCopyrightViolationPref = findPreference(getString(R.string.setting_report_copyright_key));
        reportCopyrightViolationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                analytics.applicationSettingsReporter.reportCopyrightClick();
                new FeedbackDialog(PreferencesActivity.this, true, getString(R.string.setting_report_copyright_description),
                        getString(R.string.setting_copyright_extra),
                        getString(R.string.setting_copyright_mail), false).show();
                return true;
            }
        });
    	Preference contactUsPref = findPreference(getString(R.string.setting_contact_us_key));

        // get the locale of the device and update the view use terms url to it.
        String currentLocale = Locale.getDefault().getLanguage();
        Uri viewUseTermsUri = Uri.parse(getString(R.string.view_use_terms_url)).buildUpon()
                .appendQueryParameter("lang", currentLocale).build();

        // Only reports the click; returning false leaves the framework's normal click handling in
        // place.
        contactUsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                analytics.applicationSettingsReporter.reportContactUsClick();
                return false;
            }
        });
	}

    private PreferenceScreen getContactUsScreen() {
        return (PreferenceScreen)findPreference(getString(R.string.setting_contact_us_key));
    }

	private void initFaqPreference() {
    	Preference faqPreference = findPreference(getString(R.string.setting_faq_key));

    	faqPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

    		//go to the FAQ web page
    		@Override
    		public boolean onPreferenceClick(Preference preference) {
    			// The FAQ address from resources opens inside MainWebViewActivity as an
    			// ACTION_VIEW intent, not in an external browser.
    			Intent intent = new Intent(PreferencesActivity.this, MainWebViewActivity.class);
    			intent.setAction(Intent.ACTION_VIEW);
    			intent.setData(Uri.parse(getString(R.string.setting_faq_url)));
    			startActivity(intent);

    			return true;
    		}
    	});
    }

    private void initAboutAppPreferences() {
        // getPackageInfo can throw when the package is not found, and a missing preference would
        // throw a NullPointerException. Any exception skips the rest of this block and is logged,
        // but the privacy and terms links below are still set.
        try {

            final Preference aboutPreference = findPreference(getString(R.string.setting_about_app_key));
            aboutPreference.setTitle(getString(R.string.setting_about_app));

            final PreferenceScreen aboutScreen = (PreferenceScreen) findPreference(getString(R.string.setting_about_app_title_key));

            final Preference appVersion = findPreference(getString(R.string.setting_app_version_key));
            final Preference releaseDate = findPreference(getString(R.string.setting_release_date_key));

            final PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(),
                            PackageManager.GET_SIGNATURES);

            appVersion.setSummary(packageInfo.versionName);

            // unlock developer options to those who want
            devOptionsHidden = mPreferences.getBoolean("is_dev_options_hidden_key", true);
            devOptionsDisabled = Application.getInstance().getComponentProvider().appPreferences.disableDeveloperOptions.get();

            final PreferenceScreen devOptionsScreen =
                    (PreferenceScreen) findPreference(getString(R.string.setting_dev_options_title_key));
            // The developer screen is shown only when the flag allows it and it is not hidden.
            // Otherwise it is detached, but the reference is kept so the unlock can add it back.
            if (!devOptionsDisabled && !devOptionsHidden) {
                enableDeveloperOptions();
            } else {
                aboutScreen.removePreference(devOptionsScreen);
            }

            // Each listener keeps its own tap count, so taps are not shared. Example: five taps on
            // the version unlock the options; three on the version plus two on the release date do
            // not.
            if (!devOptionsDisabled) {
                appVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    private int taps = 0;
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        taps++;
                        unlockDeveloperOptionsAfterTaps(aboutScreen, devOptionsScreen, taps);
                        return true;
                    }
                });
                releaseDate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    private int taps = 0;
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        taps++;
                        unlockDeveloperOptionsAfterTaps(aboutScreen, devOptionsScreen, taps);
                        return true;
                    }
                });
            }

            // attach dimming support to about screen
            aboutScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    screenDimmer.attachWindow(aboutScreen.getDialog().getWindow());
                    aboutScreen.getDialog().setOnDismissListener(
                            PreferencesActivity.this);
                    // The release-date summary is filled in lazily, each time the about screen
                    // opens.
                    releaseDate.setSummary(getBuildDate());
                    return true;
                }
            });

        } catch (Exception e) {
            Logger.w(TAG, e);
        }

        // privacy policy
        // get the locale of the device and update the view privacy policy url to it.
        String currentLocale = Locale.getDefault().getLanguage();
        Uri viewPrivacyUri = Uri.parse(getString(R.string.view_privacy_policy_url)).buildUpon()
                .appendQueryParameter("lang", currentLocale).build();

        Preference viewPrivacyPref = findPreference(getString(R.string.settings_view_privacy_policy));
        PreferenceScreen aboutAppPref = getAboutAppScreen();

        // Setting an intent instead of a click listener lets the framework launch the policy page
        // on click. NEW_TASK lets the viewer open in its own task.
        Intent viewPrivacyTermsIntent = new Intent(Intent.ACTION_VIEW, viewPrivacyUri);
        viewPrivacyTermsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        findPreference(getString(R.string.settings_view_privacy_policy))
                .setIntent(viewPrivacyTermsIntent);

        // view use terms url
        // get the locale of the device and update the view use terms url to it.
        Uri viewUseTermsUri = Uri.parse(getString(R.string.view_use_terms_url)).buildUpon()
                .appendQueryParameter("lang", currentLocale).build();

        Preference viewUseTermsPref = findPreference(getString(R.string.settings_view_use_terms));

        Intent viewUseTermsIntent = new Intent(Intent.ACTION_VIEW, viewUseTermsUri);
        viewUseTermsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        findPreference(getString(R.string.settings_view_use_terms))
                .setIntent(viewUseTermsIntent);
    }

    private void unlockDeveloperOptionsAfterTaps(PreferenceScreen aboutScreen, PreferenceScreen devOptionsScreen, int taps) {
        // Unlocks only while still hidden and on a tap count that is a multiple of 5. Example:
        // taps 1 to 4 do nothing and tap 5 unlocks; devOptionsHidden then becomes false, so tap 10
        // does nothing more.
        if(devOptionsHidden && taps % 5 == 0) {
            devOptionsHidden = false;
            // The screen detached in initAboutAppPreferences is re-added before its items are
            // wired, so the lookups in enableDeveloperOptions find them.
            aboutScreen.addPreference(devOptionsScreen);
            enableDeveloperOptions();
            Toast.makeText(this, getString(R.string.setting_dev_options_unlocked_text), Toast.LENGTH_SHORT).show();
        }
    }

    private void enableDeveloperOptions() {
        // Persisting false makes developer options appear directly on the next launch, without
        // tapping again.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("is_dev_options_hidden_key", false);
        editor.apply();

        try {

            // application info
            final Preference appInfo = findPreference(getString(R.string.setting_app_info_key));
            // Package info is read once here and captured by the app-info listener for
            // shareAppInfo.
            final PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(),
                            PackageManager.GET_SIGNATURES);

            appInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    PermissionRequester permissionRequester = PermissionRequester.getInstance();
                    // Without READ_PHONE_STATE, the click only triggers the permission request;
                    // once the group is granted, a later click shows the info.
                    if (!permissionRequester.areGroupGranted(PermissionsGroup.READ_PHONE_STATE)) {
                        permissionRequester.requestPermissions(PermissionRequestReason.USE_FEATURE, PermissionsGroup.READ_PHONE_STATE);
                    } else {
                        shareAppInfo(packageInfo);
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            Logger.w(TAG, e);
        }

        // event: click - every click we change IMEI usage
        final Preference imeiPreference = findPreference(getString(R.string.setting_IMEI_mode_key));
        imeiPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                final AdIdentifierProvider adIdentifierProvider = AdIdentifierProvider.getInstance();
                // The dialog text gets the value that confirming would set. Confirming flips the
                // stored choice, and the toast then reads the value back from the provider.
                final boolean isUseImei = adIdentifierProvider.isUseImei();

                // show message
                AppUtils.showDialogSafely(
                        new AlertDialog.Builder(PreferencesActivity.this)
                        // current info message
                                .setMessage(getString(R.string.imei_id_dialog_text, !isUseImei))
                                .setCancelable(true)
                                // positive button
                                .setPositiveButton(R.string.dialog_confirm_enable_positive,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                adIdentifierProvider.setUseImei(!isUseImei);
                                                Toast.makeText(
                                                        PreferencesActivity.this,
                                                        getString(R.string.imei_id_dialog_status, adIdentifierProvider
                                                                .isUseImei()),
                                                        Toast.LENGTH_SHORT).show();
                                                dialog.cancel();
                                            }
                                        }).setNegativeButton(R.string.dialog_confirm_enable_negetive,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        }));
                return true;

            }
        });

        // When nothing is stored yet, each toggle is set unchecked, which also stores false, so
        // these debug switches start off.
        if (!mPreferences.contains(getString(R.string.setting_OSD_stats_key))) {
            TogglePreference statsPreference = (TogglePreference) findPreference(getString(R.string.setting_OSD_stats_key));
            statsPreference.setChecked(false);
        }

        if (!mPreferences.contains(getString(R.string.setting_memory_usage_key))) {
            TogglePreference statsPreference = (TogglePreference) findPreference(getString(R.string.setting_memory_usage_key));
            statsPreference.setChecked(false);
        }
        
        TogglePreference cpuUsagePreference = (TogglePreference) findPreference(getString(R.string.setting_cpu_usage_key));
        if (!mPreferences.contains(getString(R.string.setting_cpu_usage_key))) {
            cpuUsagePreference.setChecked(false);
        }
        cpuUsagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object checked) {
                // Monitoring starts only when the toggle is turned on while the locker is enabled.
                // Every other case, including turning it on with the locker off, stops it.
                if ((Boolean) checked && Application.getInstance().isLockerEnabled()) {
                    CpuUsageMonitor.getInstance(getApplicationContext()).startWatching();
                } else {
                    CpuUsageMonitor.getInstance(getApplicationContext()).stopWatching();
                }
                return true;
            }
        });
   }

    public void shareAppInfo(final PackageInfo packageInfo) {
        // doInBackground gathers identifiers and config values off the UI thread; onPostExecute
        // shows them in a dialog on the UI thread.
        ExecutorsController.INSTANCE.executeTask(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Application app = Application.getInstance();
                Preferences prefs = app.getComponentProvider();
                AdIdentifierProvider identifierProvider = AdIdentifierProvider.getInstance();
                PluginPreferences pluginPreferences = CustomizationManager.getInstance(app);

                // Each line is "label: value" plus a newline, and the joined text is both the
                // dialog message and the start of the shared report.
                StringBuilder sb = new StringBuilder();
                sb.append("SUID: ").append(identifierProvider.getSuid()).append("\n");
                sb.append("AID: ").append(identifierProvider.getAid()).append("\n");
                sb.append("OOF: ").append(identifierProvider.getLimitAdTracking()).append("\n");
                sb.append("IMEI: ").append(identifierProvider.getImei()).append("\n");
                sb.append("MAC: ").append(identifierProvider.getMac()).append("\n");
                sb.append("USE IMEI: ").append(identifierProvider.isUseImei()).append("\n");
                sb.append("Preload Partner: ").append(app.getSettingsComponent().getPreloadPartner()).append("\n");
                sb.append("User group: ").append(pluginPreferences.getString("envName", "<unknown>")).append("\n");
                sb.append("Version code: ").append(packageInfo.versionCode).append("\n");
                sb.append("Certificate: ").append(app.getCertificatesIssuers()).append("\n");

                sb.append("allow_silent_upgrade: ").append(prefs.appPreferences.allowSilentUpgrade).append("\n");
                sb.append("isStoreVersion: ").append(prefs.appPreferences.isStoreVersion()).append("\n");
                sb.append("HomeMcc: ").append(CustomizationConnector.getHomeMcc()).append("\n");
                sb.append("isSystemApp: ").append(app.isDebuggable()).append("\n");
                sb.append("target SDK: ").append(packageInfo.applicationInfo.targetSdkVersion).append("\n");
                sb.append("GCM ID: ").append(GCMRegistrar.getRegistrationId(getApplicationContext())).append("\n");
                sb.append("Device Year Class: ").append(app.getDeviceYearClass()).append("\n");

                return sb.toString();
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                // display the info in dialog
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                dialogBuilder.setTitle("Application Info");
                dialogBuilder.setMessage(result);
                dialogBuilder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        Resources resources = getResources();
                        // The share text is the dialog message, followed by a separator and then
                        // Boolean, String and Integer sections dumped from resources.
                        String all_app_info = result + "==================== \n";

                        all_app_info += "====== Booleans: === \n";
                        all_app_info += "hide_status_bar_defult_value: " + resources.getBoolean(R.bool.hide_status_bar_defult_value) + "\n";
                        all_app_info += "is_launcher_enabled_value: " + resources.getBoolean(R.bool.is_launcher_enabled_value) + "\n";
                        all_app_info += "is_need_to_display_use_native_security_option: " + resources.getBoolean(R.bool.is_need_to_display_use_native_security_option) + "\n";
                        all_app_info += "show_security_before_start_default_value: " + resources.getBoolean(R.bool.show_security_before_start_default_value) + "\n";
                        all_app_info += "is_ad_enabled_by_default: " + resources.getBoolean(R.bool.is_ad_enabled_by_default) + "\n";
                        all_app_info += "is_logging_enabled: " + resources.getBoolean(R.bool.is_logging_enabled) + "\n";
                        all_app_info += "wait_for_provisioning: " + resources.getBoolean(R.bool.wait_for_provisioning) + "\n";
                        all_app_info += "is_virtual_themes_enabled_by_default: " + resources.getBoolean(R.bool.is_virtual_themes_enabled_by_default) + "\n";
                        all_app_info += "lock_after_boot: " + resources.getBoolean(R.bool.lock_after_boot) + "\n";
                        all_app_info += "is_display_reenable_confirmation_dialog: " + resources.getBoolean(R.bool.is_display_reenable_confirmation_dialog) + "\n";
                        all_app_info += "wifi_only_pref_visible: " + resources.getBoolean(R.bool.wifi_only_pref_visible) + "\n";
                        all_app_info += "wifi_only_pref_default_value: " + resources.getBoolean(R.bool.wifi_only_pref_default_value) + "\n";
                        all_app_info += "tutorial_wifi_visible: " + resources.getBoolean(R.bool.tutorial_wifi_visible) + "\n";
                        all_app_info += "force_imei_default_value: " + resources.getBoolean(R.bool.force_imei_default_value) + "\n";
                        all_app_info += "display_tutorial_after_first_install: " + resources.getBoolean(R.bool.display_tutorial_after_first_install) + "\n";
                        all_app_info += "display_short_tutorial_version: " + resources.getBoolean(R.bool.display_short_tutorial_version) + "\n";
                        all_app_info += "use_fast_animation: " + resources.getBoolean(R.bool.use_fast_animation) + "\n";
                        all_app_info += "use_date_format_from_settings: " + resources.getBoolean(R.bool.use_date_format_from_settings) + "\n";
                        all_app_info += "zte_mode: " + resources.getBoolean(R.bool.zte_mode) + "\n";
                        all_app_info += "is_save_load_preload_resources: " + Application.getInstance().getComponentProvider().appPreferences.saveLoadPreloadResources + "\n";
                        all_app_info += "collect_user_mail_enable: " + resources.getBoolean(R.bool.collect_user_mail_enable) + "\n";
                        all_app_info += "emergency_dailer_button_enabled_default_value: " + resources.getBoolean(R.bool.emergency_dailer_button_enabled_default_value) + "\n";
                        all_app_info += "exclude_default_theme: " + resources.getBoolean(R.bool.exclude_default_theme) + "\n";
                        all_app_info += "disable_developer_options_menu: " + resources.getBoolean(R.bool.disable_developer_options_menu) + "\n";
                        all_app_info += "enable_notification_bar_scrolling: " + resources.getBoolean(R.bool.enable_notification_bar_scrolling) + "\n";
                        all_app_info += "invert_theme_icons: " + resources.getBoolean(R.bool.invert_theme_icons) + "\n";
                        all_app_info += "is_stickers_enabled: " + resources.getBoolean(R.bool.is_stickers_enabled) + "\n";
                        all_app_info += "show_launcher_icon: " + resources.getBoolean(R.bool.show_launcher_icon) + "\n";
                        all_app_info += "display_rate_us: " + resources.getBoolean(R.bool.display_rate_us) + "\n";
                        all_app_info += "allow_silent_upgrade: " + resources.getBoolean(R.bool.allow_silent_upgrade) + "\n";
                        all_app_info += "security_show_emergency_call: " + resources.getBoolean(R.bool.security_show_emergency_call) + "\n";
                        all_app_info += "spreadtrum_delay_fix: " + resources.getBoolean(R.bool.spreadtrum_delay_fix) + "\n";
                        all_app_info += "use_splash_screen: " + resources.getBoolean(R.bool.use_splash_screen) + "\n";
                        all_app_info += "gallery_plugin_enabled_by_default: " + resources.getBoolean(R.bool.gallery_plugin_enabled_by_default) + "\n";
                        // This row reads the stored preference and uses the resource boolean only
                        // as its default, unlike the resource-only rows around it.
                        all_app_info += "external_sites_default_value: " + prefs.getBoolean(resources.getString(R.string.external_sites_enabled_default_value_key),
                                resources.getBoolean(R.bool.external_sites_default_value)) + "\n";
                        all_app_info += "sliding_menu_start_security: " + resources.getBoolean(R.bool.sliding_menu_start_security) + "\n";

                        all_app_info += "====== Strings: ========= \n";
                        all_app_info += "partner_id: " + resources.getString(R.string.partner_id) + "\n";
                        all_app_info += "screen_dim_period_default_value: " + resources.getString(R.string.screen_dim_period_default_value) + "\n";
                        all_app_info += "rate_url: " + resources.getString(R.string.rate_url) + "\n";
                        all_app_info += "app_name_to_change: " + resources.getString(R.string.app_name_to_change) + "\n";
                        all_app_info += "load_more_themes_selected_method: " + resources.getString(R.string.load_more_themes_selected_method) + "\n";
                        all_app_info += "enable_specific_preload_Theme: " + resources.getString(R.string.enable_specific_preload_Theme) + "\n";
                        all_app_info += "unlock_sound_default_value: " + resources.getString(R.string.unlock_sound_default_value) + "\n";
                        all_app_info += "if_this_apk_is_running_dont_start: " + resources.getString(R.string.if_this_apk_is_running_dont_start) + "\n";
                        all_app_info += "setting_support_mail: " + resources.getString(R.string.setting_support_mail) + "\n";
                        all_app_info += "fake_home_mcc: " + resources.getString(R.string.fake_home_mcc) + "\n";

                        all_app_info += "====== Integers: ========== \n";
                        all_app_info += "default_theme_name_to_use: " + resources.getInteger(R.integer.default_theme_name_to_use) + "\n";
                        all_app_info += "max_num_of_messaging_shortcuts: " + resources.getInteger(R.integer.max_num_of_messaging_shortcuts) + "\n";
                        all_app_info += "show_whats_new_dialog_version_code: " + resources.getInteger(R.integer.show_whats_new_dialog_version_code) + "\n";
                        all_app_info += "default_clock_widgets_size_percent: " + resources.getInteger(R.integer.default_clock_widgets_size_percent) + "\n";
                        all_app_info += "default_date_widgets_size_percent: " + resources.getInteger(R.integer.default_date_widgets_size_percent) + "\n";
                        all_app_info += "default_battery_widgets_size_percent: " + resources.getInteger(R.integer.default_battery_widgets_size_percent) + "\n";
                        // Opens a chooser with the report as plain text, titled and with subject
                        // "Application Info", then closes the dialog.
                        ShareCompat.IntentBuilder.from(PreferencesActivity.this)
                                .setChooserTitle("Application Info")
                                .setText(all_app_info)
                                .setType("text/plain")
                                .setSubject("Application Info")
                                .startChooser();
                        dialog.cancel();
                    }
                });

                dialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AppUtils.showDialogSafely(dialogBuilder);
            }
        }, new Void[0]);
    }

	private CharSequence getBuildDate() {
        // Fills the static cache with a fixed string on the first call and returns the cached
        // value after that.
        if (buildDate != null) {
            return buildDate;
        } else {
            buildDate = "2017-07-06 16:59";
            return buildDate;
        }
    }

    @Override
    public void finish() {
        // Leaving settings starts LockerActivity with origin "NA", but only when the locker is
        // enabled and force_disable was off at creation. super.finish() runs in every case.
        if (Application.getInstance().isLockerEnabled()
                && !forceDisable) {
            Intent lockerIntent = new Intent(getApplicationContext(), LockerActivity.class);
            lockerIntent.putExtra("origin", "NA");
            startActivity(lockerIntent);
        }

        super.finish();

    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh dimmer settings
        screenDimmer.updateSettings(this);
        screenDimmer.onUserActivity();
        // update dimming period summary
        ListPreference dimScreenPref = (ListPreference) getPreferenceScreen().findPreference(
                getString(R.string.pref_screen_dim_key));
        if (dimScreenPref != null) {
            dimScreenPref.setSummary(dimScreenPref.getEntry());
        }
        //check enabled lock screen mode
        initEnableLockScreenPreference();
        // sync view with current state.
        initNotificationPreferences();
        initMagazineShortcutPreference();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dimming stops while the activity is paused. The notification list dialog and
        // activeDialog are dismissed, and activeDialog is cleared so a later pause does not touch
        // a stale dialog.
        screenDimmer.stopDimming();

        //release notification state list when exited from settings.
        ListPreference notificationPreference = (ListPreference) getPreferenceScreen().findPreference(
                getString(R.string.notifcaitions_state_setting_key));
        if (notificationPreference != null && notificationPreference.getDialog() != null) {
            notificationPreference.getDialog().dismiss();
        }

        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // align home button solution toggle button with current preference
        com.evririo.lockscreen.launcher.HomeButtonWizardManager.getInstance()
            .setCallback(new com.evririo.lockscreen.launcher.LauncherResultCallback() {
                @Override
                public void onResult(boolean isOK) {
                    ((TogglePreference)findPreference(getString(R.string.setting_enable_home_button_solution_key)))
                                .setChecked(LauncherHelper.isDefaultLauncherSelf(PreferencesActivity.this));
                }
            });
    }

    @Override
    public void onStop() {
        // Clearing the callback before stopping keeps the wizard from updating preferences on a
        // stopped activity.
        com.evririo.lockscreen.launcher.HomeButtonWizardManager.getInstance().setCallback(null);
        super.onStop();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.pref_screen_dim_key))) {
            // on dimming period changed update summary
            ListPreference dimScreenPref = (ListPreference) getPreferenceScreen().findPreference(
                    getString(R.string.pref_screen_dim_key));
            dimScreenPref.setSummary(dimScreenPref.getEntry());
            // reset dimmer to selected time after time period changed
            screenDimmer.attachWindow(getWindow());
            screenDimmer.updateSettings(this);

        } else if (key.equals(getString(R.string.notifcaitions_state_setting_key))) {
            // align notification settings UI
            updateNotificationSettingsUI();
            // the lock screen's notifications plugin follows the mode
            final StatusBarNotificationPlugin plugin = (StatusBarNotificationPlugin) PluginsController.getDefaultInstance().getStatusBarNotificationPlugin();
            if (plugin != null) {
                plugin.setNotificationState(StatusBarHelper.resolveNotificationsState(getApplicationContext(), sharedPreferences));
            }
        } else if (key.equals(getString(R.string.notifcaitions_security_settings_key))) {
            // on notification security changed update summary
            ListPreference preference = (ListPreference) getPreferenceScreen().findPreference(
                    getString(R.string.notifcaitions_security_settings_key));
            if (preference != null) {
                preference.setSummary(preference.getEntry());
            }
        } else if (key.equals(getString(R.string.voice_recognition_language_settings_key))) {
            // on voice recognition language settings changed updates its summary
            ListPreference preference = (ListPreference) getPreferenceScreen().findPreference(
                    getString(R.string.voice_recognition_language_settings_key));
            // The summary is a format string filled with the selected language's display name.
            preference.setSummary(getString(R.string.voice_recognition_language_settings_summary, preference.getEntry()));
        } else if (key.equals(getString(R.string.pref_screen_languages_key))) {
            String language = sharedPreferences.getString(getString(R.string.pref_screen_languages_key), null);
            if (language != null) {
                Logger.debug(TAG, "onSharedPreferenceChanged() - setLanguage: " + language);
                // change the language in the application
                LanguageHelper.setLanguage(language);
                //recreate locker if current
                LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
                if (lockerActivity != null) {
                    Logger.debug(TAG,"onSharedPreferenceChanged() - Start language has changed! calling LockerActivity.recreate()!");
                    lockerActivity.recreate();
                }
                //in any case this activity is also showing
                ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG,"onSharedPreferenceChanged() - recreating Preferences Activity with the new language!");
                        recreate();
                    }
                });

            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // attach window to the dimmer
        if (dialog instanceof Dialog) {
            Window window = ((Dialog) dialog).getWindow();
            screenDimmer.attachWindow(window);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs when a sub-screen dialog closes: the dimmer re-reads its settings and goes back to
        // the activity window.
        screenDimmer.updateSettings(this);
        screenDimmer.attachWindow(getWindow());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case R.id.pick_custom_background:
                // A successful custom-background pick closes settings, which by way of finish()
                // may relaunch the locker.
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            case R.id.hbw__launcher_was_cleared:
                com.evririo.lockscreen.launcher.HomeButtonWizardManager.disableLauncherComponent(this);
                break;
            case R.id.hbw__set_launcher_after_clear:
            case R.id.hbw__set_launcher_after_unlock_id:
                com.evririo.lockscreen.launcher.HomeButtonWizardManager.getInstance().onActivityResult(this,
                                                        requestCode, resultCode, data);
                break;
            default:
                // no default actions
                break;
        }

        // align view of the current launcher selection
        TogglePreference togglePreference = (TogglePreference)findPreference(getString(R.string.setting_enable_home_button_solution_key));
        if (togglePreference != null) {
            togglePreference.setChecked(LauncherHelper.isDefaultLauncherSelf(this));
        }
    }

    /**
     * Called from each onResume. The checkbox stays only when the magazineShortcutVisible flag is
     * on and the magazine sync has completed. Once removed, later lookups return null and the
     * block is skipped.
     */
    private void initMagazineShortcutPreference() {

        PreferenceScreen advanceSettingsPref = (PreferenceScreen) findPreference(getString(R.string.setting_advanced_key));
        CheckBoxPreference magazineShortcutCBPref = (CheckBoxPreference) findPreference(getString(R.string.settings_magazine_shortcut_enabled_key));

        if(magazineShortcutCBPref != null) {

            boolean isVisible = Application.getInstance().getComponentProvider().appPreferences.magazineShortcutVisible.get();
            boolean isSynced = Magazine.isSyncCompleted(getApplicationContext());

            if (isVisible && isSynced) {
                // The checkbox state is reloaded from storage each time, with the resource boolean
                // as default. A change is passed to the shortcut component at once and reported.
                magazineShortcutCBPref.setChecked(mPreferences.getBoolean(
                        getString(R.string.settings_magazine_shortcut_enabled_key),
                        getResources().getBoolean(R.bool.magazine_shortcut_enabled_default_value)));
                magazineShortcutCBPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                        final Boolean magazineShortcutEnabled = (Boolean) newValue;
                        Application.getInstance().getShortcutComponent().onShortcutChanged(magazineShortcutEnabled);
                        GA.getInstance(getApplicationContext()).reportMagazineShortcut(magazineShortcutEnabled);

                        return true;
                    }
                });

            } else {
                advanceSettingsPref.removePreference(magazineShortcutCBPref);
            }

        }
    }

    /**
     * Returns the hideSecurity flag whether or not the security screen was still present to
     * remove. Callers treat true as meaning the security settings need no wiring.
     */
    private boolean removeSecurityIfDisabled() {
        boolean toHide = Application.getInstance().getComponentProvider().appPreferences.hideSecurity.get();
        if (toHide) {
            final PreferenceScreen screen  = (PreferenceScreen) findPreference(getString(R.string.setting_advanced_key));
            final PreferenceScreen securityPreference = (PreferenceScreen) findPreference(getString(R.string.settings_security_category_key));
            if (securityPreference != null) {
                Logger.debug(TAG, "initializeHomeButtonSettings() - remove security option from advance setting preference!");
                screen.removePreference(securityPreference);
            }
        }
        return toHide;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when an intent with this action is delivered to the running activity. The state
        // is set to after-response, and the notification list item is clicked again so the click
        // listener lets it through.
        if (intent.getAction() != null &&
                intent.getAction().equals("PERMISSIONS_DIALOG_DISMISSED_KEY")) {

            PreferenceScreen secondaryScreen = (PreferenceScreen) findPreference(getString(R.string.setting_inner_settings_key));
            // Whenever Notification Settings preference is clicked the permission process is triggered,
            // if permission is granted the list should be shown.
            permissionState = PermissionPluginState.PERMISSION_CHECKED_AFTER_USER_RESPONSE;
            secondaryScreen.onItemClick(null,null,
                    findPreferenceIndex(getString(R.string.notifcaitions_state_setting_key), secondaryScreen),0);
        }
    }

    /**
     * Linear scan of the screen's root adapter for the first item whose key matches. Returns 0
     * when there is no match, the same as a match at position 0. Example: keys [a, b, c] and "c"
     * give 2; "z" gives 0.
     */
    public int findPreferenceIndex(String preferenceKey, PreferenceScreen screen) {
        final ListAdapter rootAdapter = screen.getRootAdapter();
        int index = 0;
        for (int i = 0; i < rootAdapter.getCount(); i++) {
            String key = ((Preference)rootAdapter.getItem(i)).getKey();
            if (key != null && key.equals(preferenceKey)) {
                index = i;
                break;
            }
        }
        return index;
    }


    private void initVoiceSearchPreference() {
        // For one specific search provider the voice search entry is removed. Otherwise an ordered
        // broadcast asks recognizers for language details, with languageResolver as the final
        // receiver that feeds voiceLanguageListener.
        if (SearchProviders.getCurrentProvider(getApplicationContext()).getProviderName()
                == SearchProviderEntity.ProviderName.YAHOO) {
            PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.pref_category_functionality_key));
            Preference voicePreference = findPreference(getString(R.string.setting_search_customization_key));
            if (category != null && voicePreference != null) {
                category.removePreference(voicePreference);
            }

        } else {
            VoiceLanguageDetailsChecker languageResolver = new VoiceLanguageDetailsChecker();
            // voiceLanguageListener is a field initializer, so it is already set when onCreate
            // reaches this call.
            languageResolver.setListener(voiceLanguageListener);

            Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            sendOrderedBroadcast(
                    detailsIntent, null, languageResolver, null, Activity.RESULT_OK, null, null);
        }
    }

    /**
     * Listens to a broadcast that reports languages details.
     * This listener is used to fetch the supported languages that there is a speech recognition for.
     */
    private VoiceLanguageDetailsChecker.LanguageDetailsListener voiceLanguageListener = new VoiceLanguageDetailsChecker.LanguageDetailsListener() {
        @Override
        public void onLanguagesLoaded(final List<String> languages, final List<String> names) {
            ListPreference preference = (ListPreference) findPreference(getString(R.string.voice_recognition_language_settings_key));
            // Nothing changes if the list preference is missing or either list is null.
            if (preference == null || languages == null || names == null) {
                return;
            }

            // The locale text is converted to the recognizer's form, for example "en_US" becomes
            // "en-US". If the reported languages do not contain it, the default voice language
            // from resources is used instead.
            String deviceLocale = getResources().getConfiguration().locale.toString();
            deviceLocale = deviceLocale.replaceAll("_", "-");
            deviceLocale = languages.contains(deviceLocale) ? deviceLocale : getString(R.string.default_voice_search_language);
            preference.setEntries(names.toArray(new String[names.size()]));
            preference.setEntryValues(languages.toArray(new String[names.size()]));
            // getEntry() is null when the stored value is not among the new values. In that case
            // the fallback locale's index is selected and stored, and if it is not found the
            // summary gets an empty name.
            CharSequence defaultName = preference.getEntry();
            if (defaultName == null) {
                int defaultNameIndex = languages.indexOf(deviceLocale);
                if (defaultNameIndex >= 0 && defaultNameIndex < names.size()) {
                    defaultName = names.get(defaultNameIndex);
                    preference.setValueIndex(defaultNameIndex);
                } else {
                    defaultName = "";
                }
            }
            preference.setSummary(getString(R.string.voice_recognition_language_settings_summary, defaultName));
            preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    ListPreference listPreference = (ListPreference) preference;
                    String oldValue = listPreference.getValue();
                    // Only a real change of language is reported; returning true stores the new
                    // value either way.
                    if (!newValue.toString().equals(oldValue)) {
                        GA.getInstance(getApplicationContext()).reportApplicationSetting(
                                "Configure Search",
                                "Change Voice Search Language",
                                listPreference.getValue(),
                                newValue.toString());
                    }

                    return true;
                }
            });
        }
    };
    //endregion
}
