/*
 * Builds the app's boolean feature settings, each a Preference2<Boolean> tied to a key string
 * resource and a default taken from a bool resource or a literal, and exposes them as final
 * fields. Many later fields are aliases, plain reassignments of the same objects under the names
 * other code reads, so they share one setting rather than copying it. A few are wrapped in Guava's
 * Suppliers.memoize and keep the first value read for the life of this object. The
 * preload-resources flag comes from a chain of older stored values and a resource; that result
 * both sets the default of savedPreloadResources and is ORed with it in isPreloadEnabled.
 * Construction already reads SharedPreferences, resources and the package manager.
 */
package com.evririo.lockscreen.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.Settings2.Preference2;
import com.evririo.lockscreen.utils.Settings2.Preferences;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * Only this package can construct it, as the constructor is package-private; every setting is
 * assigned once there and never replaced.
 */
public final class BooleanSettings extends ContextBoundSettings {
    private static final String TAG = BooleanSettings.class.getSimpleName();

    @NonNull
    public final Preference2<Boolean> displaySecurityType;
    @NonNull
    public final Preference2<Boolean> syncNativeFingerprint;
    @NonNull
    public final Preference2<Boolean> fingerprintSkipStartSupported;
    /**
     * Memoized, so the first value read stays fixed for this object's life and later changes to
     * the stored setting are not seen through this field.
     */
    @NonNull
    public final Supplier<Boolean> showLauncherIcon;
    @NonNull
    public final Preference2<Boolean> useDateFormatFromSettings;
    @NonNull
    public final Preference2<Boolean> displayReenableConfirmationDialog;
    @NonNull
    public final Preference2<Boolean> allowSilentUpgrade;
    @NonNull
    public final Preference2<Boolean> spreadtrumDelayFix;
    @NonNull
    public final Preference2<Boolean> useSplashScreen;
    @NonNull
    public final Preference2<Boolean> galleryPluginEnabledByDefault;
    @NonNull
    public final Preference2<Boolean> slidingMenuStartSecurity;
    @NonNull
    public final Preference2<Boolean> addSetDismissedKeyguard;
    @NonNull
    public final Preference2<Boolean> removeScreenSleepTimerFromPreferences;
    @NonNull
    public final Preference2<Boolean> removeDefaultLauncherFromPreferences;
    @NonNull
    public final Preference2<Boolean> excludeDefaultTheme;
    @NonNull
    public final Preference2<Boolean> disableDeveloperOptionsMenu;
    @NonNull
    public final Preference2<Boolean> enableAlarmWidgetFunctionality;
    @NonNull
    public final Preference2<Boolean> reportLocation;
    @NonNull
    public final Preference2<Boolean> fingerprintReplacesNative;
    @NonNull
    public final Preference2<Boolean> mustWaitForUserCompleteSetup;
    /**
     * Memoized like showLauncherIcon and shared by useCustomFont, so both keep the first value
     * read.
     */
    @NonNull
    public final Supplier<Boolean> rovioFontForSettings;
    /**
     * Memoized: the first read fixes the value for this object's life.
     */
    @NonNull
    public final Supplier<Boolean> zteMode;
    /**
     * Package-private; computed from older stored keys and a resource, and read both during
     * construction and by isPreloadEnabled.
     */
    @NonNull
    final Supplier<Boolean> previousBluModeOrSavedResource;
    /**
     * Memoized; its default is fixed during construction from previousBluModeOrSavedResource, and
     * the first value read then stays for this object's life.
     */
    @NonNull
    public final Supplier<Boolean> savedPreloadResources;
    /**
     * Memoized; recentTasksDisabled is built on this and so also keeps its first answer.
     */
    @NonNull
    public final Supplier<Boolean> shouldRetrieveRecentAppsData;
    @NonNull
    public final Preference2<Boolean> showDataUsageNote;
    @NonNull
    public final Preference2<Boolean> mustAcceptTerms;
    @NonNull
    public final Preference2<Boolean> disableTrashcanWhenPressingSettingsStarter;
    @NonNull
    public final Preference2<Boolean> enableUserAcquisitionReports;
    @NonNull
    public final Preference2<Boolean> showCarrierName;
    @NonNull
    public final Preference2<Boolean> reducedNetworkingMode;
    /**
     * Defaults to a literal false instead of a resource.
     */
    @NonNull
    public final Preference2<Boolean> smartCoverClosed;
    @NonNull
    public final Preference2<Boolean> zippedRequestEnabled;
    @NonNull
    public final Preference2<Boolean> delayActivationSuspendedMode;
    @NonNull
    public final Preference2<Boolean> magazineShortcutAvailable;
    @NonNull
    public final Preference2<Boolean> networkStateReportingEnabled;
    @NonNull
    public final Preference2<Boolean> stripAnimationEnabled;
    @NonNull
    public final Preference2<Boolean> notificationAnimationEnabled;
    @NonNull
    public final Preference2<Boolean> openSlidingMenuByTouch;
    @NonNull
    public final Preference2<Boolean> removeDisableOptionFromSettings;
    @NonNull
    public final Preference2<Boolean> newWindowUseExternalBrowser;
    @NonNull
    public final Preference2<Boolean> removeAllSecurityOptions;
    @NonNull
    public final Preference2<Boolean> displayTutorialAfterFirstInstall;
    @NonNull
    public final Preference2<Boolean> displayShortTutorialVersion;
    @NonNull
    public final Preference2<Boolean> displayRateUsSettingsItem;
    /**
     * Its default is worked out at construction by isInstalledFromPlayStore, so it reflects the
     * installer as recorded at that moment.
     */
    @NonNull
    public final Preference2<Boolean> installedFromPlay;
    @NonNull
    public final Preference2<Boolean> useFastAnimation;
    @NonNull
    public final Preference2<Boolean> enableScrollbarNotification;
    @NonNull
    public final Preference2<Boolean> displayRateUs;
    @NonNull
    public final Preference2<Boolean> deviceNotificationsSensitivitySyncSupported;
    @NonNull
    public final Preference2<Boolean> removeManageApplicationIfNeeded;
    @NonNull
    public final Preference2<Boolean> removeOnScreenNotificationsOption;
    @NonNull
    public final Preference2<Boolean> syncStarterWithNotificationEnable;
    @NonNull
    public final Preference2<Boolean> firstUserPresentEvent;
    @NonNull
    public final Preference2<Boolean> enableFlacMediaFiles;

    // The names the other parts read these settings by, each the same object as a setting above.
    @NonNull
    public final Preference2<Boolean> securityOptionHidden, removeSecurityCategory, hideSecurity, fastAnimations,
            animationsEnabled, removeLauncherSettings, alarmWidgetEnabled, hideDisableOption, removeAppManagement,
            hideNotificationSecurity, useSystemNotificationSecurity, hideScreenDim, hideNotificationsControl,
            disableDeveloperOptions, magazineShortcutVisible, shortcutAvailable, magazineShortcut, networkReportingEnabled,
            lockscreenAnalyticsEnabled, suspendedMode, suspendedModeEnabled, showTermsAndConditions,
            termsAndConditionsEnabled, shortTutorial, showDataUsage, requireUserSetupComplete, splashOnScreenOn,
            fingerprintEnabled, fingerprintRequired, checkFingerprintSetup, silentUpgrade, carrierNameEnabled,
            popupsAllowed, notificationsSetting, securityAllowed, startSecurity, disableTrash, zipRequestEnabled,
            gzipRequests, flacSupported, storeVersion, reducedNetworking, locationEnabled, securityPreferenceEnabled,
            isDefaultTheme, canDisplayPersonalGallery;
    /**
     * Supplier-typed aliases: saveLoadPreloadResources, launcherActivityEnabled and useCustomFont
     * reuse memoized suppliers, magazineEnabled is a Preference2 used directly, and
     * recentTasksDisabled is a derived negation.
     */
    @NonNull
    public final Supplier<Boolean> saveLoadPreloadResources, magazineEnabled, launcherActivityEnabled, useCustomFont,
            recentTasksDisabled;
    // Settings that the other parts read and no setting above holds.
    @NonNull
    public final Preference2<Boolean> lockerEnabled, useSecondTutorial, initialPassiveMode, useExternalStorage,
            starterGalleryPinned, newLayoutEnabled;
    /**
     * Integer settings kept here so other code can read them from this object; the default of
     * iconColor is resolved once at construction.
     */
    @NonNull
    public final Preference2<Integer> iconColor, batterySize;

    /**
     * Order matters: each alias and wrapper is assigned after the field it reuses, and
     * previousBluModeOrSavedResource before savedPreloadResources, whose default calls its get();
     * Java rejects reading a blank final field before it is assigned, so a reorder fails to
     * compile.
     */
    BooleanSettings(@NonNull final Context context) {
        super(context);

        // Each booleanFromResource call pairs a key string resource with a bool resource for the
        // default; nothing else is checked here.
        displaySecurityType = Preferences.booleanFromResource(getContext(), R.string.is_display_security_type_key, R.bool.is_display_security_type);
        syncNativeFingerprint = Preferences.booleanFromResource(getContext(), R.string.sync_native_fingerprint_key, R.bool.sync_native_fingerprint);
        fingerprintSkipStartSupported = Preferences.booleanFromResource(getContext(), R.string.support_fingerprint_skip_start_key, R.bool.support_fingerprint_skip_start);
        // Wrapped in Suppliers.memoize, so only the first get() reaches the stored setting.
        showLauncherIcon = Suppliers.memoize(Preferences.booleanFromResource(getContext(), R.string.show_launcher_icon_key, R.bool.show_launcher_icon));
        useDateFormatFromSettings = Preferences.booleanFromResource(getContext(), R.string.use_date_format_from_settings, R.bool.use_date_format_from_settings);
        displayReenableConfirmationDialog = Preferences.booleanFromResource(getContext(), R.string.is_display_reenable_confirmation_dialog_key, R.bool.is_display_reenable_confirmation_dialog);
        allowSilentUpgrade = Preferences.booleanFromResource(getContext(), R.string.allow_silent_upgrade_key, R.bool.allow_silent_upgrade);
        spreadtrumDelayFix = Preferences.booleanFromResource(getContext(), R.string.spreadtrum_delay_fix_key, R.bool.spreadtrum_delay_fix);
        useSplashScreen = Preferences.booleanFromResource(getContext(), R.string.use_splash_screen_key, R.bool.use_splash_screen);
        galleryPluginEnabledByDefault = Preferences.booleanFromResource(getContext(), R.string.gallery_plugin_enabled_by_default_key, R.bool.gallery_plugin_enabled_by_default);
        slidingMenuStartSecurity = Preferences.booleanFromResource(getContext(), R.string.sliding_menu_start_security, R.bool.sliding_menu_start_security);
        addSetDismissedKeyguard = Preferences.booleanFromResource(getContext(), R.string.add_set_dismissed_keyguard_key, R.bool.add_set_dismissed_keyguard);
        removeScreenSleepTimerFromPreferences = Preferences.booleanFromResource(getContext(), R.string.remove_screen_sleep_timer_from_preferences_key, R.bool.remove_screen_sleep_timer_from_preferences);
        removeDefaultLauncherFromPreferences = Preferences.booleanFromResource(getContext(), R.string.remove_default_launcher_from_preferences_key, R.bool.remove_default_launcher_from_preferences);
        excludeDefaultTheme = Preferences.booleanFromResource(getContext(), R.string.exclude_default_theme, R.bool.exclude_default_theme);
        disableDeveloperOptionsMenu = Preferences.booleanFromResource(getContext(), R.string.disable_developer_options_menu, R.bool.disable_developer_options_menu);
        enableAlarmWidgetFunctionality = Preferences.booleanFromResource(getContext(), R.string.enable_alarm_widget_functionality, R.bool.enable_alarm_widget_functionality);
        reportLocation = Preferences.booleanFromResource(getContext(), R.string.report_location_key, R.bool.report_location);
        fingerprintReplacesNative = Preferences.booleanFromResource(getContext(), R.string.fingerprint_replaces_native_key, R.bool.fingerprint_replaces_native);
        mustWaitForUserCompleteSetup = Preferences.booleanFromResource(getContext(), R.string.must_wait_for_user_complete_setup_key, R.bool.must_wait_for_user_complete_setup);
        // The chain runs on get(): each source is tried only while the result is still false, so a
        // stored true anywhere wins and a stored false just falls through to the next source.
        // Example: first key false, the default file lacking the preload key, the configuration
        // file holding true, gives true.
        previousBluModeOrSavedResource = MemoizingSupplier.of(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // Package name plus "_preferences" in private mode is the file Android's default
                // shared preferences use, so this reads the same values PreferenceManager would.
                final SharedPreferences defaultSharedPreferences = getContext().getSharedPreferences(getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);

                // Starts false; only a true from some source changes it, which is what lets each
                // later step skip once one has been found.
                boolean isBluModeOrSavedResource = false;

                // contains() tells an absent key from a stored false, and the value is logged only
                // when the key exists.
                if (defaultSharedPreferences.contains("blu_mode")) {
                    isBluModeOrSavedResource = defaultSharedPreferences.getBoolean("blu_mode", false);
                    Logger.debug(TAG, "isPreviousBluModeOrSavedResource() - getting BLU_MODE: " + isBluModeOrSavedResource);
                }

                // Reached as a fallback only when the first key was absent or false.
                if (!isBluModeOrSavedResource && defaultSharedPreferences.contains("is_save_load_preload_resources")) {
                    isBluModeOrSavedResource = defaultSharedPreferences.getBoolean("is_save_load_preload_resources", false);
                    Logger.debug(TAG, "isPreviousBluModeOrSavedResource() - getting PRELOAD_RESOURCE_KEY from _preferences: " + isBluModeOrSavedResource);
                }

                if (!isBluModeOrSavedResource) {
                    // The configuration file comes from Preferences and is consulted only if both
                    // keys in the default file gave nothing true.
                    final SharedPreferences configurationPreferences = Preferences.getConfigurationPreferences(getContext());
                    if (configurationPreferences.contains("is_save_load_preload_resources")) {
                        isBluModeOrSavedResource = configurationPreferences.getBoolean("is_save_load_preload_resources", false);
                        Logger.debug(TAG, "isPreviousBluModeOrSavedResource() - getting PRELOAD_RESOURCE_KEY from _configurations: " + isBluModeOrSavedResource);
                    }
                }

                if (!isBluModeOrSavedResource) {
                    // Last resort: the bool resource decides whenever no stored value was true, so
                    // it can turn a stored false into true.
                    isBluModeOrSavedResource = getContext().getResources().getBoolean(R.bool.is_save_load_preload_resources);
                }

                // Logs the final result whichever source supplied it.
                Logger.debug(TAG, "isPreviousBluModeOrSavedResource() - blu mode = " + isBluModeOrSavedResource);

                return isBluModeOrSavedResource;
            }
        });
        rovioFontForSettings = Suppliers.memoize(Preferences.booleanFromResource(getContext(), R.string.rovio_font_for_settings, R.bool.rovio_font_for_settings));
        zteMode = Suppliers.memoize(Preferences.booleanFromResource(getContext(), R.string.zte_mode, R.bool.zte_mode));
        shouldRetrieveRecentAppsData = Suppliers.memoize(Preferences.booleanFromResource(getContext(), R.string.should_retrieve_recent_apps_data, R.bool.should_retrieve_recent_apps_data));
        showDataUsageNote = Preferences.booleanFromResource(getContext(), R.string.show_data_usage_note, R.bool.show_data_usage_note);
        mustAcceptTerms = Preferences.booleanFromResource(getContext(), R.string.must_accept_terms, R.bool.must_accept_terms);
        disableTrashcanWhenPressingSettingsStarter = Preferences.booleanFromResource(getContext(),
                R.string.disable_trashcan_when_pressing_settings_starter_key,
                R.bool.disable_trashcan_when_pressing_settings_starter);
        enableUserAcquisitionReports = Preferences.booleanFromResource(getContext(), R.string.enable_user_acquisition_reports_key, R.bool.enable_user_acquisition_reports);
        reducedNetworkingMode = Preferences.booleanFromResource(getContext(), R.string.reduced_networking_mode_key, R.bool.reduced_networking_mode);
        smartCoverClosed = Preferences.booleanWithDefault(getContext(), R.string.is_smart_cover_closed_key, false);
        showCarrierName = Preferences.booleanFromResource(getContext(), R.string.show_carrier_name, R.bool.show_carrier_name);
        // previousBluModeOrSavedResource.get() runs now, so the default reflects the older keys as
        // they stand at construction; the memoize wrapper then fixes the first value read.
        savedPreloadResources = Suppliers.memoize(Preferences.booleanWithDefault(getContext(), R.string.is_save_load_preload_resources, previousBluModeOrSavedResource.get()));
        zippedRequestEnabled = Preferences.booleanFromResource(getContext(), R.string.is_zipped_request_enabled_key, R.bool.is_zipped_request_enabled);
        delayActivationSuspendedMode = Preferences.booleanFromResource(getContext(), R.string.delay_activation_suspended_mode, R.bool.delay_activation_suspended_mode);
        magazineShortcutAvailable = Preferences.booleanFromResource(getContext(), R.string.magazine_shortcut_available_key, R.bool.magazine_shortcut_available);
        networkStateReportingEnabled = Preferences.booleanFromResource(getContext(), R.string.is_network_state_reporting_enabled_key, R.bool.is_network_state_reporting_enabled);
        stripAnimationEnabled = Preferences.booleanFromResource(getContext(), R.string.is_strip_animation_enabled_key, R.bool.is_strip_animation_enabled);
        notificationAnimationEnabled = Preferences.booleanFromResource(getContext(), R.string.is_notification_animation_enabled_key, R.bool.is_notification_animation_enabled);
        openSlidingMenuByTouch = Preferences.booleanFromResource(getContext(), R.string.open_sliding_menu_by_touch_key, R.bool.open_sliding_menu_by_touch);
        removeDisableOptionFromSettings = Preferences.booleanFromResource(getContext(), R.string.remove_disable_option_from_settings_key, R.bool.remove_disable_option_from_settings);
        newWindowUseExternalBrowser = Preferences.booleanFromResource(getContext(), R.string.new_window_use_external_browser_key, R.bool.new_window_use_external_browser);
        removeAllSecurityOptions = Preferences.booleanFromResource(getContext(), R.string.remove_all_security_options_key, R.bool.remove_all_security_options);
        displayTutorialAfterFirstInstall = Preferences.booleanFromResource(getContext(), R.string.display_tutorial_after_first_install_key, R.bool.display_tutorial_after_first_install);
        displayShortTutorialVersion = Preferences.booleanFromResource(getContext(), R.string.display_short_tutorial_version_key, R.bool.display_short_tutorial_version);
        // Same default resource as displayRateUs but its own key.
        displayRateUsSettingsItem = Preferences.booleanFromResource(getContext(), R.string.display_rate_us_settings_item_key, R.bool.display_rate_us);
        // isInstalledFromPlayStore runs here, during construction, and its result becomes the
        // default.
        installedFromPlay = Preferences.booleanWithDefault(getContext(), R.string.is_installed_from_play_key, isInstalledFromPlayStore());
        useFastAnimation = Preferences.booleanFromResource(getContext(), R.string.use_fast_animation_key, R.bool.use_fast_animation);
        enableScrollbarNotification = Preferences.booleanFromResource(getContext(), R.string.enable_scrollbar_notification_key, R.bool.enable_notification_bar_scrolling);
        displayRateUs = Preferences.booleanFromResource(getContext(), R.string.display_rate_us, R.bool.display_rate_us);
        deviceNotificationsSensitivitySyncSupported = Preferences.booleanFromResource(getContext(), R.string.support_device_notifications_sensitivity_sync_key, R.bool.support_device_notifications_sensitivity_sync);
        removeManageApplicationIfNeeded = Preferences.booleanFromResource(getContext(), R.string.remove_manage_application_if_needed_key, R.bool.remove_manage_application_if_needed);
        removeOnScreenNotificationsOption = Preferences.booleanFromResource(getContext(), R.string.remove_on_screen_notifications_option_key, R.bool.remove_on_screen_notifications_option);
        syncStarterWithNotificationEnable = Preferences.booleanFromResource(getContext(), R.string.sync_starter_with_notification_enable_key, R.bool.sync_starter_with_notification_enable);
        firstUserPresentEvent = Preferences.booleanWithDefault(getContext(), R.string.first_user_present_event, false);
        enableFlacMediaFiles = Preferences.booleanFromResource(getContext(), R.string.enable_flac_media_files_key, R.bool.enable_flac_media_files);

        // Chained assignment: all three names refer to removeAllSecurityOptions itself, so setting
        // any of them changes the others.
        securityOptionHidden = removeSecurityCategory = hideSecurity = removeAllSecurityOptions;
        fastAnimations = useFastAnimation;
        animationsEnabled = stripAnimationEnabled;
        removeLauncherSettings = removeDefaultLauncherFromPreferences;
        alarmWidgetEnabled = enableAlarmWidgetFunctionality;
        hideDisableOption = removeDisableOptionFromSettings;
        removeAppManagement = removeManageApplicationIfNeeded;
        // Both names are the same object as deviceNotificationsSensitivitySyncSupported.
        hideNotificationSecurity = useSystemNotificationSecurity = deviceNotificationsSensitivitySyncSupported;
        hideScreenDim = removeScreenSleepTimerFromPreferences;
        hideNotificationsControl = removeOnScreenNotificationsOption;
        disableDeveloperOptions = disableDeveloperOptionsMenu;
        magazineShortcutVisible = shortcutAvailable = magazineShortcut = magazineShortcutAvailable;
        // Used as a Supplier without memoize, unlike the other Supplier aliases.
        magazineEnabled = magazineShortcutAvailable;
        networkReportingEnabled = networkStateReportingEnabled;
        lockscreenAnalyticsEnabled = enableUserAcquisitionReports;
        suspendedMode = suspendedModeEnabled = delayActivationSuspendedMode;
        showTermsAndConditions = termsAndConditionsEnabled = mustAcceptTerms;
        shortTutorial = displayShortTutorialVersion;
        showDataUsage = showDataUsageNote;
        requireUserSetupComplete = mustWaitForUserCompleteSetup;
        splashOnScreenOn = useSplashScreen;
        fingerprintEnabled = syncNativeFingerprint;
        fingerprintRequired = fingerprintReplacesNative;
        checkFingerprintSetup = fingerprintSkipStartSupported;
        silentUpgrade = allowSilentUpgrade;
        carrierNameEnabled = showCarrierName;
        popupsAllowed = newWindowUseExternalBrowser;
        notificationsSetting = syncStarterWithNotificationEnable;
        // Four names for one object, slidingMenuStartSecurity.
        securityAllowed = startSecurity = securityPreferenceEnabled = slidingMenuStartSecurity;
        isDefaultTheme = excludeDefaultTheme;
        canDisplayPersonalGallery = galleryPluginEnabledByDefault;
        // Negates the memoized shouldRetrieveRecentAppsData: Predicates.equalTo(false) gives true
        // only for a false value, so false becomes true, true becomes false, and a null would give
        // false.
        recentTasksDisabled = Suppliers.compose(Functions.forPredicate(Predicates.equalTo(false)), shouldRetrieveRecentAppsData);
        disableTrash = disableTrashcanWhenPressingSettingsStarter;
        zipRequestEnabled = gzipRequests = zippedRequestEnabled;
        flacSupported = enableFlacMediaFiles;
        storeVersion = installedFromPlay;
        reducedNetworking = reducedNetworkingMode;
        locationEnabled = reportLocation;
        // These three reuse memoized suppliers, so they return the first value read rather than
        // the current stored one.
        saveLoadPreloadResources = savedPreloadResources;
        launcherActivityEnabled = showLauncherIcon;
        useCustomFont = rovioFontForSettings;
        // Settings with literal defaults and no counterpart above; all default to false except
        // newLayoutEnabled, which defaults to true.
        lockerEnabled = Preferences.booleanWithDefault(getContext(), R.string.locker_enabled_key, false);
        useSecondTutorial = Preferences.booleanWithDefault(getContext(), R.string.use_second_tutorial_key, false);
        initialPassiveMode = Preferences.booleanWithDefault(getContext(), R.string.initial_passive_mode_key, false);
        useExternalStorage = Preferences.booleanWithDefault(getContext(), R.string.use_external_storage_key, false);
        starterGalleryPinned = Preferences.booleanWithDefault(getContext(), R.string.starter_gallery_pinned_key, false);
        newLayoutEnabled = Preferences.booleanWithDefault(getContext(), R.string.new_layout_enabled_key, true);
        // The colour resource is read now and passed as a plain int, so the default is fixed at
        // construction.
        iconColor = Preferences.integerWithDefault(getContext(), R.string.icon_color_key, getContext().getResources().getColor(R.color.theme_icon_color));
        // The same stored value as IntegerSettings.defaultBatteryWidgetsSizePercent.
        batterySize = Preferences.integerFromResource(getContext(), R.string.default_battery_widgets_size_percent_key, R.integer.default_battery_widgets_size_percent);
    }

    public boolean shouldPreloadResources() {
        // Delegates, so both names always agree.
        return isPreloadEnabled();
    }

    public boolean isStoreVersion() {
        // Reads the current setting; its default came from the installer check at construction.
        return installedFromPlay.get();
    }

    public boolean isSilentUpgradeDisabled() {
        // Negates allowSilentUpgrade, which silentUpgrade also names.
        return !allowSilentUpgrade.get();
    }

    /**
     * Since Android 10 only privileged apps may read the IMEI.
     */
    public boolean isImeiRestricted() {
        // Depends only on the device's OS level, not on any stored setting.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public boolean isPreloadEnabled() {
        // True when either source is true: the older-key chain or the memoized saved setting.
        // Example: chain false and saved true gives true; both false gives false.
        return previousBluModeOrSavedResource.get() || savedPreloadResources.get();
    }

    public boolean isInstalledFromPlayStore() {
        final Context context = getContext();
        try {
            // getInstallerPackageName gives the installing package, or null when none is recorded.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // True only for a non-empty installer other than the system package installer.
            // Example: null or the package installer gives false; any other store's package name
            // gives true.
            return !TextUtils.isEmpty(installer) && !"com.google.android.packageinstaller".equals(installer);
        } catch (Throwable e) {
            return true;
        }
    }
}
