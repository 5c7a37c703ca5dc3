/*
 * Runs process-wide start-up for the locker: it reads the default shared preferences to pick an
 * activation mode, builds the component locator and the plugin controllers, and starts the manager
 * and customization services through setLockerEnabledServices. onCreate follows a fixed order.
 * Preferences and the locator exist before anything reads them, the activation mode is stored
 * before plugins and ready callbacks consult it, and work for the main process only is gated by
 * isMainProcess. A full customization sync runs through the callbacks queued on PluginCallbacks,
 * which carries both the locker-plugin and the external-plugin readiness conditions. The stored
 * activation mode, the lockscreen-enabled preference and the force_disable flag together decide
 * whether services run, and setLockerEnabled is the path that changes them. The class also caches
 * theme drawables and font names after a delay, and probes the device lock state through
 * reflection.
 */
package com.evririo.lockscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsCallback;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.activities.WebViewController;
import com.evririo.lockscreen.agent.DownloadManagerBroadcastReceiver;
import com.evririo.lockscreen.agent.UpgradeRecommendationConsumer;
import com.evririo.lockscreen.component.Preferences;
import com.evririo.lockscreen.customization.CpuUsageMonitor;
import com.evririo.lockscreen.customization.CustomizationService;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.customtabs.CustomTabsManager;
import com.evririo.lockscreen.launcher.HomeButtonWizardManager;
import com.evririo.lockscreen.launcher.Launcher;
import com.evririo.lockscreen.launcher.LauncherHelper;
import com.evririo.lockscreen.devoptions.MagazineInitializer;
import com.evririo.lockscreen.devoptions.PartnerIdStore;
import com.evririo.lockscreen.devoptions.PerformanceStatsSettings;
import com.evririo.lockscreen.devoptions.ServiceLocator;
import com.evririo.lockscreen.locator.base.Component;
import com.evririo.lockscreen.modules.ModuleManager;
import com.evririo.lockscreen.persistency.DatabaseHelper;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginPreferences;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.external.ExternalPluginManager;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.lockscreen.plugins.quicksettings.QuickSettingsPlugin;
import com.evririo.lockscreen.plugins.statusbarnotifications.NotificationService;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.security.auth.LockController;
import com.evririo.lockscreen.settings.LeafShortcutFactory;
import com.evririo.lockscreen.settings.StartPostponeAlarm;
import com.evririo.lockscreen.settings.SmartRateUsManager;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.statistics.UserActionsReporter;
import com.evririo.lockscreen.theme.PackageTheme;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Performance;
import com.evririo.lockscreen.utils.ReadinessNotifier;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.UpgradeHandler;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.suspendMonetization.SuspendMonetizationHandler;
import com.facebook.FacebookSdk;
import com.facebook.device.yearclass.YearClass;
import com.flurry.android.FlurryAgent;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.yahoo.mobile.client.share.search.location.SearchLocationManager;
import com.yahoo.mobile.client.share.search.settings.SearchSDKSettings;
import com.yahoo.mobile.client.share.search.util.SafeSearchEnum;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Receives remote configuration through onConfigChanged once onCreate registers it with
 * CustomizationManager, and keeps a static reference so getInstance can serve code that has no
 * Context.
 */
public class Application extends MultiDexApplication implements CustomizationManager.ConfigObserver {
    private static final String TAG = Application.class.getSimpleName();
    /**
     * Assigned early in onCreate; getInstance throws through checkNotNull before that, so static
     * helpers such as saveCarrierName and isLockPatternEnabled depend on onCreate having reached
     * the assignment.
     */
    private static Application instance;

    /**
     * Reset to Performance.TraceProvider's null provider at the start of each onCreate; it is
     * public and static so other classes can start traces through it.
     */
    public static Performance.TraceProvider performanceTracker;

    private LockController securityManager;

    private CustomTabsManager customTabsManager;

    /**
     * Boolean preference key set to true by trackInstallation; while it is still false, the first
     * full sync in startCustomizationService also schedules a second connection 10 seconds later.
     */
    private final String installedKey = "Installed";

    /**
     * Created in onCreate; its appPreferences decides resource preloading, silent upgrade, initial
     * passive mode, carrier name saving and the LockerActivity2 component state.
     */
    private Preferences componentProvider;

    /**
     * Default shared preferences, loaded in onCreate before any helper that reads it; it holds the
     * activation mode, the version keys, the install initiator, force_disable and the
     * lockscreen-enabled setting.
     */
    private SharedPreferences sharedPreferences;

    // This class serves as components holder
    private ServiceLocator componentManager;

    /**
     * Carries the two readiness conditions added in its constructor; the callbacks queued through
     * addReadyCallback start a full customization sync.
     */
    private final PluginCallbacks pluginCallbacks = new PluginCallbacks();

    // Shared preferences keep listeners only weakly, so a strong reference is kept here.
    private final PreferenceChangeListener personalImagesListener = new PreferenceChangeListener();

    /**
     * Set by checkAppVersionUpgrade: true when no last_app_version_key was stored, which means no
     * earlier run of this install recorded a version.
     */
    private boolean newInstall;

    /**
     * Only written by setPassive and read by isPassive; onCreate never touches it, and it is
     * separate from the stored activation mode.
     */
    private boolean passive;

    /**
     * Computed on first use and then reused, because getCurrentProcessName queries the activity
     * manager; a process whose name differs from the package name, or whose name is not found and
     * comes back as ct_unknown, counts as not main.
     */
    private final MemoizingSupplier<Boolean> isMainProcessSupplier = MemoizingSupplier.of(new Supplier<Boolean>() {
        @Override
        public Boolean get() {
            return getCurrentProcessName().equals(getPackageName());
        }
    });

    /**
     * Public handler that other code can attach to executor threads; it only logs the throwable as
     * fatal and does nothing further.
     */
    public static final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Logger.fatal(TAG, "executor uncaught exception", e);
        }
    };

    /**
     * @return issuers of the application's signing certificates separated by ";", or "ct_unknown" on failure
     */
    public String getCertificatesIssuers() {
        // Each signature is parsed as an X.509 certificate and the issuer distinguished name of
        // each one is appended, so an app signed with two certificates yields "issuerA;issuerB".
        String issuers;
        try {
            Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder builder = new StringBuilder(128);
            // Empty for the first entry so the result has no leading separator; it becomes ";"
            // after the first append.
            String separator = "";
            for (Signature signature : signatures) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X509")
                        .generateCertificate(stream);
                builder.append(separator);
                builder.append(certificate.getIssuerDN().toString());
                separator = ";";
            }
            issuers = builder.toString();
            Logger.d(TAG, "certificates=" + issuers);
        } catch (Exception e) {
            Logger.e(TAG, String.valueOf(e));
            issuers = "ct_unknown";
        }
        return issuers;
    }

    /**
     * Masks the flags with FLAG_SYSTEM and compares with that same bit, so only that flag decides;
     * enableNotificationListener does nothing unless this returns true.
     */
    public boolean isSystemApp() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    @NonNull
    public <T extends Component> T getComponent(Class<T> componentClass) throws IllegalArgumentException {
        return componentManager.getComponent(componentClass);
    }

    @Deprecated
    @NonNull
    public ThemeManager getThemeManager() {
        return getComponent(ThemeManager.class);
    }

    /**
     * Memoized, so the process lookup runs at most once per process.
     */
    public boolean isMainProcess() {
        return isMainProcessSupplier.get().booleanValue();
    }

    @Deprecated
    public ModuleManager getModulesManager() {
        return getComponent(ModuleManager.class);
    }

    /**
     * Order matters here. Logging and the CPU monitor run before super.onCreate, the instance,
     * preferences and the ServiceLocator exist before any step that reads them, the activation
     * mode is stored before ready callbacks are queued, and ManagerService is started near the
     * end. Steps gated on mainProcess run only in the process named after the package; other
     * processes get the shared setup alone.
     */
    @Override
    public void onCreate() {
        // Enable logging if needed.
        if (getResources() != null && getResources().getBoolean(R.bool.is_logging_enabled)) {
            LogInitializer.initLogging(this);
        }

        // Reset on every process start, so the onCreate trace and any later ones go through the
        // null provider.
        performanceTracker = Performance.TraceProvider.getNullProvider();

        final Performance.Trace trace = performanceTracker.startTrace(TAG, "onCreate");

        // Read once here and reused by every main-process branch below, all from the same cached
        // value.
        final boolean mainProcess = isMainProcess();
        Logger.d(TAG, "onCreate() - isStartMainProcess = " + mainProcess);

        CpuUsageMonitor.getInstance(this).onProcessRestart();

        super.onCreate();

        securityManager = new LockController(this);

        if (Build.VERSION.SDK_INT >= 21){
            PackageManager pm = getPackageManager();
            pm.getUserBadgedLabel("lebel", android.os.Process.myUserHandle());
        }

        // Assigned before Preferences and the preference defaults, since static helpers reached
        // from the rest of onCreate call getInstance.
        instance = this;
        componentProvider = new Preferences(this);
		// With readAgain set to false, the framework applies the defaults from R.xml.preferences
		// only if it has not done so before, so values already set by the user are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        AppRightManager.initialize(this);

        // The locator is created and told which kind of process this is before preloadBitmaps and
        // every later getComponent call.
        componentManager = new ServiceLocator(this);
        componentManager.notifyApplicationCreate(mainProcess);
        preloadBitmaps();

        UserActionsReporter.init(this);

        // Notification listener services exist from API 18 (JELLY_BEAN_MR2), so older devices skip
        // this step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            enableNotificationListener();
        }

        if (mainProcess) {

            // Fonts recorded by an earlier run are applied at once; the resource save is scheduled
            // 10 seconds later and runs only until AppUtils.preloadedResourcesSavedKey is stored.
            if (getComponentProvider().appPreferences.shouldPreloadResources()) {
                applyPreloadedFonts();

                scheduleDelayedPreload(10);
            }

            // set launcher as enabled
            if (LauncherHelper.isLauncherEnabled(this)) {
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(this, Launcher.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
            // Creates the WebViewController singleton during main-process start-up.
            WebViewController.getInstance();
        }
        // Seeds the static lockPatternEnabled so restartServiceIfNeeded can later compare against
        // it; a SecurityException leaves the default false in place.
        try {
			lockPatternEnabled = isLockPatternEnabled(this, false);
		} catch (SecurityException exception) {
			Logger.w(TAG, "isLockPattern() - Enter-  Security exception! " + exception);
		}

        // Must run before getActivationMode below, because on a first run it is what writes the
        // stored mode; it returns true only for a first run configured to start passive.
        final boolean passiveMode = initActivationMode();

        // Plugin setup runs only in the main process; the locker readiness setter is registered
        // before buildPlugins so plugin loading can report to it.
        if (mainProcess) {
            PluginsController.getInstance(this);
            PluginsController.getDefaultInstance().registerLoadingListener(pluginCallbacks.lockerCallback);
            PluginsController.getDefaultInstance().buildPlugins();
            PluginsController.getDefaultInstance().registerConnectionListener();
        }

        // Runs in every process, unlike the locker plugin setup above.
        initExternalPlugins();

        final PluginPreferences settings = CustomizationManager.getInstance(this);
        final PreferenceChangeListener listener = personalImagesListener;
        // Any change in the personal_images preferences file makes the gallery plugin reload its
        // settings.
        getSharedPreferences("personal_images", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);

        // Records once which theme or plugin package came before this install; once the key
        // exists, later starts do nothing here.
        initInstallInitiator(sharedPreferences);

        // Read back after initActivationMode has stored it, so this is either the saved mode or
        // the first-run choice.
        ActivationMode activationMode = getActivationMode();

        // In passive mode no sync is queued at start-up; otherwise the main process queues a full
        // sync on the readiness notifier.
        if (mainProcess && !ActivationMode.PASSIVE.equals(activationMode)) {
            addReadyCallback(pluginCallbacks.startCallback);
        }

        try {
            // Vibration defaults to on when the setting is missing; an IllegalStateException from
            // initialisation is logged and start-up continues.
            VibrationManager.initialize(this, sharedPreferences.getBoolean(getString(R.string.setting_vibrate_key), true));
        } catch (IllegalStateException e) {
            Logger.w(TAG, e);
        }

        if (mainProcess) {
            // Only the main process posts the registration task, and it posts it to the
            // ConnectionStateListener rather than running it here.
            ConnectionStateListener.getInstance().postTask(new GcmRegistrationTask(this));
        }

        // From here on onConfigChanged receives configuration changes, including the force_disable
        // flag.
        settings.addListener(this);

        // Forcing silent upgrade to false in case allow_silent_upgrade = false
        if (getComponentProvider().appPreferences.isSilentUpgradeDisabled() || !getResources().getBoolean(R.bool.allow_silent_upgrade)){
            getComponentProvider().appPreferences.silentUpgrade.set(false);
        }

        // Runs after the activation mode is stored, because it reads getActivationMode and may
        // queue the upgrade ready callback.
        checkAppVersionUpgrade();

        // Sets the LockerActivity2 component on every start to match the stored
        // launcherActivityEnabled preference.
        setLauncherActivityEnabled(getComponentProvider().appPreferences.launcherActivityEnabled.get());
        /* Activity lifecycle logger; created but not registered */
        if (Build.VERSION.SDK_INT >= 14) {
            ActivityLifecycleCallbacks mActivityStartListener = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStopped(Activity activity) {
                    /* Invoked in onStop() of the activity */
                    Logger.d("ActivityLifecycle", "onActivityStopped: activity=" + activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    /* Invoked in onStart() of the activity */
                    Logger.d("ActivityLifecycle", "onActivityStarted: activity=" + activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    /* Invoked in onSaveInstanceState of the activity */
                    Logger.d("ActivityLifecycle", "onActivitySaveInstanceState: activity=" + activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    /* Invoked in onResume() of the activity */
                    Logger.d("ActivityLifecycle", "onActivityResumed: activity=" + activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    /* Invoked in onPause() of the activity */
                    Logger.d("ActivityLifecycle", "onActivityPaused: activity=" + activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    /* Invoked in onDestroy() of the activity */
                    Logger.d("ActivityLifecycle", "onActivityDestroyed: activity=" + activity);

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    /* Invoked in onCreate() of the activity */
                    Logger.d("ActivityLifecycle", "onActivityCreated: activity=" + activity);

                }
            };
        }

        // Keeps the previous default handler so the new one can hand the throwable on to it after
        // its own work.
        Thread.UncaughtExceptionHandler appExceptionhandler = Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler exHandler = appExceptionhandler;

        Thread.setDefaultUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException (Thread t, Throwable e)
            {
                Logger.fatal(TAG, "unhandled exception ", e);

                //Preventive locking
                Intent startSecureSurface = new Intent();
                startSecureSurface.setComponent(new ComponentName(Application.this, SecurityService.class));
                startSecureSurface.setAction("start_on_pause");
                // SecurityService is started with the start_on_pause action only when
                // SecurityService.isSecure() is true; the previous handler runs in either case.
                if(SecurityService.isSecure()) {
                    startService(startSecureSurface);
                    Logger.d(TAG, "locking");

                }

                exHandler.uncaughtException (t, e);
            }

        });

        GA.getInstance(getApplicationContext());

        // The search SDK is configured only in the main process.
        if (mainProcess) {
            initYahooSearch();
        }

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FacebookSdk.sdkInitialize(getApplicationContext());

        // A first run configured as passive goes through setLockerEnabled with source
        // SUSPENDED_MODE and no sync, which writes the lockscreen preference and stops the
        // services.
        if(passiveMode) {
            Logger.d(TAG, "Application.onCreate() - call setLockerenabled() with PASSIVE");
            setLockerEnabled(ActivationMode.PASSIVE, From.SUSPENDED_MODE, false);
        }

        // Passive starts do not record a first-open date, so the stored date marks the first start
        // in a non-passive mode.
        if (!ActivationMode.PASSIVE.equals(activationMode)) {
            recordFirstOpenDate(sharedPreferences);
        }
        // ManagerService is started only when it is not already running and the stored mode
        // enables the locker.
        if (mainProcess) {
            startManagerIfEnabled();
        }
        // store carrier name as preference if required
        saveCarrierName();
        // Created in every process; getCustomTabsLauncher uses it.
        customTabsManager = new CustomTabsManager(this);

        if (mainProcess) {
            InterstitialsManager.getInstance(this);

            // The locator warm-up runs last in the main process, after components, plugins and
            // services are set up.
            componentManager.warmUp();
        }

        trace.done();
    }

    /**
     * The external condition is set to not ready before discovery, and the same setter is
     * registered as the manager's listener, so the queued sync callbacks depend on what discovery
     * reports.
     */
    private void initExternalPlugins() {
        pluginCallbacks.externalPluginCallback.setReady(false);
        final ExternalPluginManager manager = getComponent(ExternalPluginManager.class);
        manager.registerListener(pluginCallbacks.externalPluginCallback);
        manager.discoverPlugins();
    }

    @Deprecated
    @NonNull
    public MagazineInitializer getShortcutComponent() {
        return getComponent(MagazineInitializer.class);
    }

    /**
     * Writes an empty string when carrierNameEnabled is off, so a name saved earlier is cleared
     * rather than left in place; it calls getInstance, so it needs onCreate to have assigned the
     * instance.
     */
    public static void saveCarrierName() {
		Application application = getInstance();
		String carrierName = "";
		if (application.getComponentProvider().appPreferences.carrierNameEnabled.get()) {
			carrierName = getCarrierName(application);
		}

		PreferenceManager.getDefaultSharedPreferences(application)
				.edit()
				.putString(application.getString(R.string.carrier_name),
						carrierName).apply();
	}

	/**
	 * Only a GSM phone with a ready SIM yields a name: the SIM operator name first, then the
	 * network operator name. Other phone types, a SIM not ready and empty or null names all give
	 * "", never null.
	 */
	public static String getCarrierName(Context context) {

		String ret = "";

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			ret = tm.getSimOperatorName();
			if (Strings.isNullOrEmpty(ret)) {
				ret = tm.getNetworkOperatorName();
				if (Strings.isNullOrEmpty(ret)) {
					ret = "";
				}
			}
		}

		return ret;

	}

    @Deprecated
    @NonNull
    public SuspendMonetizationHandler getSuspendMonetization() {
        return getComponent(SuspendMonetizationHandler.class);
    }

    /**
     * Voice search is turned on only if RECORD_AUDIO is already granted when this runs, so a grant
     * given later takes effect on the next main-process start; search filtering is set to
     * SafeSearchEnum.STRICT, with developer and consumption modes off.
     */
    private void initYahooSearch() {
        try {
            SearchLocationManager SEARCH_LOCATION_MANAGER = new SearchLocationManager(this);
            final String APP_KEY = getString(R.string.yahoo_app_key);

            SearchSDKSettings.Builder settings = new SearchSDKSettings.Builder(APP_KEY)
                    .setSearchLocationManager(SEARCH_LOCATION_MANAGER)
                    .setVoiceSearchEnabled(PermissionRequester.getInstance().isPermissionGranted("android.permission.RECORD_AUDIO"))
                    .setConsumptionModeEnabled(false)
                    .setSafeSearch(SafeSearchEnum.STRICT)
                    .setDeveloperMode(false);
            SearchSDKSettings.initializeSearchSDKSettings(settings);
        } catch (IllegalStateException e) {
            Logger.fatal(TAG, "initializeSearchSDK", e);
        }
    }

    /**
	 * @return The name of the process this method is called in. Returns "ct_unknown" if name could not be obtained.
	 */
	public String getCurrentProcessName() {
		// Looks for the running-process entry whose pid is this process's pid; if the list is null
		// or has no match, the fallback name is returned.
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
		if (runningProcesses != null) {
			for (int i = 0; i < runningProcesses.size(); i++) {
				if ((manager.getRunningAppProcesses().get(i)).pid == pid) {
					return (manager.getRunningAppProcesses().get(i)).processName;
				}
			}
		}

		return "ct_unknown";
	}

	private String getPackageNameString() {

		// This is the Java package of this class, not the application id. For example, it builds
		// "com.evririo.lockscreen.LockerActivity2".
		return this.getClass().getPackage().getName();

	}

	// enables or disables the "LockerActivity2" component
	private void setLauncherActivityEnabled(boolean value) {

		// ComponentName(this, name) takes the application package from this context and the class
		// name from the string, so the class name follows this class's Java package even when the
		// application id differs.
		final String activityName = String.format("%s.%s", getPackageNameString(), "LockerActivity2");

		// DONT_KILL_APP keeps the running process alive while the component state changes.
		getPackageManager().setComponentEnabledSetting(new ComponentName(this, activityName),
				value ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);

	}

    /**
     * Called near the end of main-process onCreate; the false flags and empty trigger start
     * ManagerService without a sync.
     */
    private void startManagerIfEnabled(){
        if (!ManagerService.isRunning() && isLockerEnabled() ) {
            Logger.d(TAG, "initiliazeManagerService() - Initiliaze ManagerService from Application. Moved from PreferencesActivity.");
            setLockerEnabledServices (true  ,false, false, "");
        }
    }

    /**
     * Asks BitmapResolver for its Picasso instance on a non-UI thread during start-up.
     */
    private void preloadBitmaps() {
        ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable() {
            @Override
            public void run() {
                if (getResources() != null) {
                    BitmapResolver.getInstance().getPicasso();
                }
            }
        });
    }

    /**
     * Check application version upgrade
     * If there has been an upgrade, we will initiate an {@link UpgradeRecommendationConsumer}
     */
    private void checkAppVersionUpgrade(){
        // An empty stored version name means no earlier run recorded a version; a missing code
        // reads as -1, which also passes the "<= 164" check below.
        String oldVersionNumber = sharedPreferences.getString("last_app_version_key", "");
        int oldVersionCode = sharedPreferences.getInt("last_app_version_code_key", -1);
        newInstall = TextUtils.isEmpty(oldVersionNumber);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        final AppVersion appVersionInfo = getAppVersionInfo();
        String newVersionNumber = appVersionInfo.versionName;
        int newVersionCode = appVersionInfo.versionCode;

        // Names are compared ignoring case. A fresh install, with an empty old name, also counts
        // as new, so installs and upgrades both take this branch, while the same name with a
        // different code does not.
        boolean isNewVersion = !newVersionNumber.equalsIgnoreCase(oldVersionNumber);

        if (isNewVersion) {
            // Application has been upgraded
            SmartRateUsManager.checkVersionUpgrade(oldVersionNumber, newVersionNumber, this);

            // Reported for both fresh installs and upgrades, together with the current activation
            // mode.
            GA.getInstance(this).reportAppInstalled(getActivationMode());

            // Save current app version number
            editor.putString("last_app_version_key", newVersionNumber);
            editor.putInt("last_app_version_code_key", newVersionCode);

            // Only true upgrades, where an earlier name existed, start the recommendation
            // consumer, report the upgrade and, outside passive mode, queue a full sync on
            // readiness.
            if (!TextUtils.isEmpty(oldVersionNumber)) {
                // Create an upgrade recommendation consumer to check for recommended plugins, etc.
                new UpgradeRecommendationConsumer(this).startUpgradeService();
                GA.getInstance(this).versionUpgradeReporter.reportUpgrade(oldVersionNumber, newVersionNumber, getPackageManager().getInstallerPackageName(getPackageName()), getComponentProvider().appPreferences.silentUpgrade.get());
                if (!getActivationMode().equals(ActivationMode.PASSIVE)) {
                    addReadyCallback(pluginCallbacks.upgradeCallback);
                }
            }
            UpgradeHandler.getInstance().onUpgrade();
        }

        // Example: if the resource were 250, an upgrade from code 240 would set show_whatsnew and
        // one from 260 would not; a fresh install reads as -1 and would set it too.
        int versionUpgradeToShowDialog = getResources().getInteger(R.integer.show_whats_new_dialog_version_code);
        if (isNewVersion && oldVersionCode <= versionUpgradeToShowDialog) {
            // check from which version upgrade was done to display "whats new" dialog on first startup
            editor.putBoolean("show_whatsnew", true);
        }

        //Reduce widget_clock_size size by estimated scale formula
        if (isNewVersion && oldVersionCode <= 164) {
            final String WIDGET_CLOCK_SIZE_KEY = getString(R.string.setting_screen_widget_clock_size_key);
            int widgetClockSize = sharedPreferences.getInt(WIDGET_CLOCK_SIZE_KEY, -1);
            if (widgetClockSize > 1) {
                // Example: a stored size of 120 becomes (int)(120 / 2.4f) = 50; sizes of 1 or
                // less, including the -1 default for a missing key, are left alone.
                editor.putInt(WIDGET_CLOCK_SIZE_KEY, (int)(widgetClockSize / 2.4f));
            }
        }

        // All keys are written in one apply, so the next start sees the new version and none of
        // the one-time migrations above run again.
        editor.apply();
    }

    /**
     * Queues a callback on the shared PluginCallbacks notifier; onCreate uses it for the start-up
     * sync and checkAppVersionUpgrade for the upgrade sync.
     */
    private void addReadyCallback(@NonNull final ReadinessNotifier.ReadyCallback cb) {
        pluginCallbacks.addCallback(cb);
    }

    /** Registers this application as a notification listener when it is installed as a system app.
     * The work is done on a background executor.
     * */
	private void enableNotificationListener() {
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {

                if(!isSystemApp()) {
                    return;
                }

                final Application context = Application.this;
                final ContentResolver contentResolver = context.getContentResolver();
                // The setting is a ":"-separated list of listener component names; the check is a
                // substring match on the package name, so any entry that contains this package
                // counts as present.
                final String enabledListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners");
                final String packageName = context.getPackageName();
                if (enabledListeners == null || !enabledListeners.contains(packageName)) {
                    final String notificationsListener = packageName + "/" + NotificationService.class.getName();
                    // Appends "package/NotificationService class" after a ":" separator, or writes
                    // it alone when the setting is unset; writing Settings.Secure needs
                    // WRITE_SECURE_SETTINGS, which is why only system apps reach this point.
                    Settings.Secure.putString(contentResolver, "enabled_notification_listeners", enabledListeners != null ? enabledListeners + ":" + notificationsListener : notificationsListener);
                }

                final String notificationsSettingsKey = context.getString(R.string.notifcaitions_state_setting_key);
                // Defaults the notifications setting to show-all only when no value is stored, so
                // an existing choice is kept.
                if (sharedPreferences.getString(notificationsSettingsKey, null) == null) {
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(notificationsSettingsKey, context.getString(R.string.show_all_notifications_value));
                    editor.apply();
                }
            }

        });
    }

    /**
     * Saves information about who is an initiator of locker
     */
    private void initInstallInitiator(SharedPreferences sharedPreferences) {
        String initiatorKey = getString(R.string.customization_install_initiator_key);
        if (sharedPreferences.getString(initiatorKey, null) == null) {
            // there is no initiator saved
            String initiator = null;
            long installTime = System.currentTimeMillis();
            PackageManager pm = getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            // Picks the matching package with the earliest first-install time before now, because
            // installTime shrinks with each match. Example: packages installed at times 100 and 50
            // leave 50's package as initiator.
            for (PackageInfo packageInfo : packageInfos) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                if (appInfo != null && (appInfo.packageName.contains("com.evririo.lockscreen.theme")
                        || appInfo.packageName.contains("com.evririo.lockscreen.plugin")
                        || ThemeManager.isDynamicThemePackage(appInfo.packageName))
                        && installTime > packageInfo.firstInstallTime) {
                    initiator = appInfo.packageName;
                    installTime = packageInfo.firstInstallTime;
                }
            }
            // With no matching package, no_initiator is stored, so the key exists and the scan
            // does not repeat on later starts.
            if (initiator == null) {
                initiator = "no_initiator";
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(initiatorKey, initiator);
            editor.apply();
        }

    }

    /**
     * Writes the time only when the key is absent, so the first recorded value is never replaced.
     */
    public void recordFirstOpenDate(SharedPreferences sharedPreferences) {
        final String FIRST_APPLICATION_OPEN_DATE_KEY = getString(R.string.first_application_open_date_key);
        if (!sharedPreferences.contains(FIRST_APPLICATION_OPEN_DATE_KEY)) {
            long firstOpenTimeMillis = System.currentTimeMillis();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(FIRST_APPLICATION_OPEN_DATE_KEY,  firstOpenTimeMillis);
            editor.apply();
        }
    }

    /**
     * Init activation mode basic on stored mode
     * @return true if PASSIVE mode should should be used
     */
    private boolean initActivationMode(){
        // A stored mode always wins; shouldInitPassive can be true only on a first run, which is
        // the only case in which onCreate switches to PASSIVE through setLockerEnabled.
        ActivationMode newActivationMode = ActivationMode.ACTIVE;
        boolean shouldInitPassive = false;

        if(sharedPreferences.contains(getString(R.string.activation_mode_key))){
            Logger.d(TAG, "initializeActivationMode() - activation mode already set!!!!");
            // application already ran before, checking activation mode
            final String activationModeKey = getString(R.string.activation_mode_key);
            String storedMode = sharedPreferences.getString(activationModeKey, ActivationMode.ACTIVE.name());
            newActivationMode = ActivationMode.from(storedMode);
        } else {
            // first run
            shouldInitPassive = getComponentProvider().appPreferences.initialPassiveMode.get();
            newActivationMode = shouldInitPassive ? ActivationMode.PASSIVE : ActivationMode.ACTIVE;
        }
        // The mode is written back even when it was just read from storage, and each write passes
        // a marker string to AppRightManager.
        saveActivationMode(newActivationMode);
        return shouldInitPassive;

    }

    /**
     * Stores the current activation mode
     */
    private void saveActivationMode(@NonNull ActivationMode activationMode){
        AppRightManager.addMarker(TAG + ".setActivationMode: " + activationMode);
        SharedPreferences.Editor save = sharedPreferences.edit();
        String activationModeKey = getString(R.string.activation_mode_key);
        save.putString(activationModeKey, activationMode.name());
        save.apply();
    }

    /**
     * Reads the stored mode on each call, defaulting to ACTIVE when the key is absent, and turns
     * the stored name back into the enum through ActivationMode.from.
     */
    public ActivationMode getActivationMode() {
        Performance.Trace trace = Performance.Trace.getNull();

        //get the current application status
        final String activationModeKey = getString(R.string.activation_mode_key);
        String storedMode = sharedPreferences.getString(activationModeKey, ActivationMode.ACTIVE.name());

        ActivationMode mode = ActivationMode.from(storedMode);
        trace.done();
        return mode;
    }

    /**
     * Marks that this application was successfully installed
     */
    private void trackInstallation(SharedPreferences sharedPreferences) {
        final boolean installationStored = sharedPreferences.getBoolean(installedKey, false);
        Logger.d(TAG, "TrackLockerInstallation called!");

        if (!installationStored) {
            final SharedPreferences.Editor save = sharedPreferences.edit();
            save.putBoolean(installedKey, true);
            save.apply();
        }

    }

    /**
     * Last result of isLockPatternEnabled, written in onCreate and restartServiceIfNeeded; being
     * static, it lives for the whole process.
     */
    public static boolean lockPatternEnabled = false;

    /**
     * Resolves LockPatternUtils.isLockPasswordEnabled by reflection on first use; when the lookup
     * fails it logs and yields null, which makes isLockPatternEnabled skip the reflective checks.
     */
    private static Supplier<Method> lockPatternMethodSupplier = MemoizingSupplier.of(new Supplier<Method>() {
		@Override
        public Method get() {
            Logger.d(TAG, "isLockPasswordEnabledMethod.get() called");
            Method isLockPasswordEnabledMethod = null;
            try {
                isLockPasswordEnabledMethod = Class.forName("com.android.internal.widget.LockPatternUtils")
                        .getMethod("isLockPasswordEnabled");
            } catch (Exception e) {
                Logger.w(TAG, "Got Error in isLockPattern. Error: " + e.getMessage(), e);
            }
            return isLockPasswordEnabledMethod;
        }
    });

    /**
     * Takes the first public constructor of LockPatternUtils, in whatever order reflection returns
     * them; isLockPatternEnabled calls it with a single Context, and an empty array falls into the
     * catch and yields null.
     */
    private static Supplier<Constructor<?>> lockPatternConstructorSupplier = MemoizingSupplier.of(new Supplier<Constructor<?>>() {
        @Override
        public Constructor<?> get() {
            Logger.d(TAG, "defaultConstructor called");
            Constructor<?> defaultConstructor = null;
            try {
				defaultConstructor = Class.forName("com.android.internal.widget.LockPatternUtils")
						.getConstructors()[0];
            } catch (Exception e) {
                Logger.w(TAG, "Got Error in isLockPattern. Error: " + e.getMessage(), e);
            }

            return defaultConstructor;
        }
    });


    /**
     * ORs up to four signals: a non-zero lock_pattern_autolock secure setting,
     * KeyguardManager.isKeyguardSecure, and, when the reflective method and constructor resolve,
     * isLockPasswordEnabled plus, above API 14 and only when puk is false,
     * isPukUnlockScreenEnable. Any one true makes the result true, and a throwable in the
     * reflective part keeps the earlier signals.
     */
    public static boolean isLockPatternEnabled(Context context, boolean puk) {
        Performance.Trace trace = Performance.Trace.getNull();

        boolean result = false;
		ContentResolver cr = context.getContentResolver();
        try {
            result = 0 != Settings.Secure.getInt(cr, "lock_pattern_autolock");
        } catch (Throwable e) {
            Logger.w(TAG, "NO info with LOCK_PATTERN_ENABLED: " + e);
		}
        // Uses the Application instance rather than the context argument for the keyguard service,
        // so the instance must already be assigned.
        KeyguardManager keyguardManager = (KeyguardManager) getInstance().getSystemService(KEYGUARD_SERVICE);
        result |= keyguardManager.isKeyguardSecure();

		try {
			Class<?> lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
            Method isLockPasswordEnabledMethod = lockPatternMethodSupplier.get();
            Constructor<?> defaultConstructor = lockPatternConstructorSupplier.get();

            if (isLockPasswordEnabledMethod != null && defaultConstructor != null) {
				Object lockPatternUtilsObj = defaultConstructor.newInstance(context);
                result |= (Boolean) isLockPasswordEnabledMethod.invoke(lockPatternUtilsObj);
				if (Build.VERSION.SDK_INT > 14 && !puk) {
					result |= (Boolean) lockPatternUtilsClass.getMethod("isPukUnlockScreenEnable").invoke(lockPatternUtilsObj);
				}
			}
        } catch (Throwable e) {
        }
        trace.done();
        return result;
    }

    /**
     * Stops and restarts ManagerService, telling a live instance whether to re-enable the
     * keyguard: before the stop the flag is the current native-security state, and after the start
     * it is the inverse.
     */
    public void restartManagerService() {
        final boolean lockerWasEnabled = LockerActivity.isNativeSecurityEnabled();
        if (ManagerService.getInstance() != null) ManagerService.getInstance().setShouldReenableKeyguard(lockerWasEnabled);

        stopService(new Intent(this, ManagerService.class));
        startService(new Intent(this, ManagerService.class));

        if (ManagerService.getInstance() != null)ManagerService.getInstance().setShouldReenableKeyguard(!lockerWasEnabled);
    }

    /**
     * Acts only while the locker is enabled. If the lock pattern is now off, the service is always
     * restarted; if it is on, it restarts only when it was off at the last check. So off to on
     * restarts, on to on does not, and on to off or off to off both restart.
     */
    public void restartServiceIfNeeded() {
        final boolean enabled = isLockerEnabled();

        if (enabled) {
            final boolean wasLockPatternEnabled = lockPatternEnabled;
            lockPatternEnabled = isLockPatternEnabled(this, false);
            if (lockPatternEnabled){
                if (wasLockPatternEnabled != lockPatternEnabled) {
                    restartManagerService();
                    Logger.i(TAG, "restartServiceIfNeeded = restart");
                }
            } else {
                Logger.i(TAG, "restartServiceIfNeeded = restart");
                restartManagerService();
            }
        }
    }

    /**
     * Enable / disable locker
     *
     * @param lockerEnabled - Set if locker is enables or disabled
     * @param doSync - Do full sync when enable locker.
     * @param isStatusChange - Whether have enable/disable due to settings change, or to open
     *            ongoing UI.
     * @param resetConenctionTrigger - What is the trigger to see if to reset the connection
     */
    public void setLockerEnabledServices(boolean lockerEnabled, boolean doSync,
            boolean isStatusChange, String resetConenctionTrigger) {
        // Enabling starts ManagerService, plus CPU watching when the performance setting allows
        // it. Disabling ends the current LockerActivity, stops the service, clears the shortcut
        // factory cache and stops CPU watching.
        if (lockerEnabled) {
            startService(new Intent(this, ManagerService.class));

            if (getComponent(PerformanceStatsSettings.class).isCpuUsageEnabled()) {
                CpuUsageMonitor.getInstance(this).startWatching();
            }

        } else {

            LockerActivity.destroyCurrent();

            stopService(new Intent(this, ManagerService.class));
            LeafShortcutFactory.getInstance().clear();

            final CpuUsageMonitor cpuUsageMonitor = CpuUsageMonitor.getInstance(this);
            cpuUsageMonitor.stopWatching();
        }

        // With doSync a full sync is requested first; when disabling, a non-full sync with a null
        // trigger follows it.
        if (doSync) {
            startCustomizationService(true, isStatusChange, resetConenctionTrigger);
            if(!lockerEnabled){
                startCustomizationService(false, isStatusChange, null);
            }
        }
        // Connection listening is started only when enabling; disabling does not stop it here.
        if (lockerEnabled) {
            ConnectionStateListener.getInstance().startListening();
        }
    }

    private void setComponentsEnabled(boolean startLocker, List<ComponentName> components){

        PackageManager pm = getPackageManager();
        // Enabling returns each component to its manifest default rather than forcing it enabled,
        // while disabling forces it disabled.
        final int componentStatus = startLocker ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        boolean shouldStartMagazine = getComponent(MagazineInitializer.class).isShortcutEnabled();

        String statusBarServiceName = null;
        if (getResources().getBoolean(R.bool.status_bar_notification_service_enabled)){
            statusBarServiceName = NotificationService.class.getName();
        }

        // Example: when disabling with the magazine shortcut on and the status-bar service
        // resource true, NotificationService is skipped and every other component is disabled.
        for (ComponentName componentName : components) {
            // don't disable the status bar notification service when deactivating while the shortcut is enabled
            if (statusBarServiceName != null && componentName.getClassName().equals(statusBarServiceName) &&
                    shouldStartMagazine && !startLocker ){
                continue;
            }
            pm.setComponentEnabledSetting(componentName, componentStatus,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Starts a customization service, which handles the synchronization of locker
     * @param fullSync whether to perform full sync
     * @param isStatusChange whether synch was caused by a status change, true -> ongoing synch UI will be shown
     * @param resetConenctionTrigger what is the trigger to see if to reset the connection
     */
    private void startCustomizationService(boolean fullSync, boolean isStatusChange, String resetConenctionTrigger){
        final Intent customization = CustomizationService.createSyncIntent(fullSync, isStatusChange, resetConenctionTrigger, this);
        startService(customization);

        // Double connection to customization service on first installation
        if (!sharedPreferences.getBoolean(installedKey, false) && fullSync){
            trackInstallation(sharedPreferences);

            ExecutorsController.INSTANCE.UI_THREAD.postDelayed(new Runnable() {

                @Override
                public void run() {
                    customization.putExtra("reset_connection", true);
                    customization.putExtra("connection_trigger", "second_connection");
                    startService(customization);
                }
            }, 10000);
        }
    }

    @Override
    public void onConfigChanged(Map<String, String> newValues, Map<String, String> oldValues) {
        boolean oldForceDisabled = Boolean.parseBoolean(oldValues.get("force_disable"));
        boolean newForceDisabled = Boolean.parseBoolean(newValues.get("force_disable"));
        if (newForceDisabled != oldForceDisabled){
            final SharedPreferences.Editor edit = sharedPreferences.edit().putBoolean("force_disable", newForceDisabled);
            String message = newValues.get("force_disable_message");
            if (message != null) {
                edit.putString("force_disable_message", message);
            }
            edit.apply();
        }

        boolean startLocker = !newForceDisabled;
        if (!ManagerService.isRunning() && startLocker && getInstance().isLockerEnabled()) {
            setLockerEnabledServices(true, false, false, null);
        }
    }

    /**
     * Throws through checkNotNull until onCreate has assigned the instance.
     */
    public static Application getInstance() {
        return Preconditions.checkNotNull(instance);
    }

    @TargetApi(14)
    @Override
    public void onTrimMemory(final int level) {
        Logger.d(TAG, "onTrimMemory: level=" + level);

        ExecutorsController.INSTANCE.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

        if (level >= TRIM_MEMORY_MODERATE) { // will come only from Android 4.0 (ICE_CREAM_SANDWICH)
            BitmapResolver.getInstance().clearMemoryCache();
            LeafShortcutFactory.getInstance().clear();
        }
        // trigger GC to reclaim recently freed memory
		Runtime.getRuntime().gc();
            }

        });
        if (Build.VERSION.SDK_INT >= 14) {
            super.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {


        // Treated as the most severe trim level, so both caches are cleared as well.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
	}

    /**
     * @return the locker version info.
     */
    @NonNull
    public boolean isDebuggable() {
        // True when FLAG_DEBUGGABLE is set in the application flags, as for builds marked
        // android:debuggable.
        return (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The customization requests name the version info so. */
    public AppVersion getPackageInfo() {
        // Returns the same values as getAppVersionInfo.
        return getAppVersionInfo();
    }

    public AppVersion getAppVersionInfo() {
        // The version is fixed in code rather than read from the PackageManager;
        // checkAppVersionUpgrade compares these values with the stored ones, so the name must
        // change for an upgrade to be detected.
        return new AppVersion(296, "4.6.11");
    }

    /**
     * Source of an activation change, passed on to the activation report in setLockerEnabled.
     */
    public static enum From implements KeepClass{ SETTINGS, AUTO, EXTERNAL, SUSPENDED_MODE}

    /**
     * The effective state is the mode's locker flag, forced off while force_disable is stored. A
     * change to enabled cancels the postpone alarm and enables components before services start; a
     * change to disabled disables components only at the end, after services are stopped and the
     * mode is saved. The preference default is the inverse of the requested state, so with no
     * stored preference and no force_disable the call counts as a change.
     */
    public void setLockerEnabled(final ActivationMode activationMode, From from, boolean doSync){


        boolean isStartLocker = activationMode.isLockerEnabled();
        Logger.d(TAG, MessageFormat.format("setLockerEnabled: lockerEnabled={0} source={1}", isStartLocker, from));

        boolean isPreviousLockerValue = sharedPreferences.getBoolean(getString(R.string.setting_enable_lockscreen_pref_key), !isStartLocker);
        isStartLocker &= !sharedPreferences.getBoolean("force_disable", false);
        boolean isLockerStatusChanged = isPreviousLockerValue != isStartLocker;


        if (isLockerStatusChanged && isStartLocker){
            // Cancel postpone alarm when the locker gets enabled
            StartPostponeAlarm.cancelPostpone(Application.getInstance());
            setComponentsEnabled(true, activationMode.getComponentsNames(this));
        }

        // update setting
        sharedPreferences.edit()
                .putBoolean(getString(R.string.setting_enable_lockscreen_pref_key), isStartLocker)
                .apply();
        // Enable or Disable Locker according to User choice
        setLockerEnabledServices(isStartLocker, doSync , true, "changed_status");
        // Disabling also turns off the launcher component, cancels pending downloads and releases
        // the camera held by the quick-settings plugin when it is a QuickSettingsPlugin.
        if(!isStartLocker){
            HomeButtonWizardManager.disableLauncherComponent(this);

            DownloadManagerBroadcastReceiver.cancelPendingDownloads(this);
            // cleanup resources taken by background plugins
            final ILockScreenPlugin quickSettingsPlugin = PluginsController.getDefaultInstance().getQuickSettingsPlugin();
            if (quickSettingsPlugin instanceof QuickSettingsPlugin){
                ((QuickSettingsPlugin)quickSettingsPlugin).releaseCamera();
            }

        }

        // The requested mode is stored even when force_disable kept the locker off.
        saveActivationMode(activationMode);

        // The magazine shortcut is set up again only when the effective enabled state flipped.
        if (isLockerStatusChanged) {
            getComponent(MagazineInitializer.class).initialize();
        }

        if(GA.getInstance(this).isPassiveMode(activationMode)){
            GA.resetInstance(this);
        }
        GA.getInstance(this).reportAppActivation(activationMode, from);
        if (isLockerStatusChanged && !isStartLocker){
            setComponentsEnabled(false, activationMode.getComponentsNames(this));
        }
    }

    /**
     * Derived from the stored activation mode, not from the lockscreen-enabled preference, so
     * force_disable does not change its result.
     */
    public boolean isLockerEnabled(){
        return getActivationMode().isLockerEnabled();
    }

    @Deprecated
    public PartnerIdStore getSettingsComponent() {
        return getComponent(PartnerIdStore.class);
    }

	private void cacheThemeBackgrounds() {
		// The preloading-disabled flag stays set for the whole capture and is cleared only at the
		// end, so an exception in between leaves it set.
		AppUtils.setPreloadingDisabled(true);

		String savedResourcesPath = getInstance().getCacheDir()
				+ getResources().getString(R.string.relative_preload_theme_folder);

		// Fallback lock used when the Resources mAccessLock field cannot be read; when the read
		// succeeds, the block synchronizes on that framework lock instead.
		Object lock = new Object();

		try {
			Field field = getResources().getClass().getField("mAccessLock");
			field.setAccessible(true);
			lock = field.get(getResources());
			field.setAccessible(false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		Configuration origConfig = getResources().getConfiguration();

		Configuration config = new Configuration(origConfig);
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setTo(getResources().getDisplayMetrics());
		AssetManager assets = getAssets();

		// A separate Resources over the same assets lets the orientation change without touching
		// this application's own configuration.
		Resources res = new Resources(assets, metrics, config);
		synchronized (lock) {
			// Orientation 1 is Configuration.ORIENTATION_PORTRAIT and 2 is ORIENTATION_LANDSCAPE,
			// so the same background drawable is saved once per orientation under two file names.
			config.orientation = 1;
			res.updateConfiguration(config, metrics);
			AppUtils.saveDrawableAsPng(PackageTheme.getDrawableCompat(R.drawable.background, res),
					savedResourcesPath, "/" + getResources().getString(R.string.drawable_background));
			config.orientation = 2;
			res.updateConfiguration(config, metrics);
			AppUtils.saveDrawableAsPng(PackageTheme.getDrawableCompat(R.drawable.background, res),
					savedResourcesPath, "/" + getResources().getString(R.string.drawable_background_land));

			// Restores the original configuration on the copy before the lock is released.
			res.updateConfiguration(origConfig, metrics);
		}

		AppUtils.setPreloadingDisabled(false);
	}

	private void savePreloadResources() {
		Logger.d(TAG, "******************************** savePreLoadResources start");

		AppUtils.setPreloadingDisabled(true);

		String[] preloadResourcesFilenamesArr = getResources().getStringArray(R.array.preload_resources_filenames_values);
		TypedArray preloadResourcesArr = getResources().obtainTypedArray(R.array.preload_resources_id_values);

		// The shorter array limits the count, so each id pairs with the filename at the same
		// index: 5 ids and 4 names save 4 PNG files.
		final int len = Math.min(preloadResourcesArr.length(), preloadResourcesFilenamesArr.length);

			String savedResourcesPath = getInstance().getCacheDir()
					+ getResources().getString(R.string.relative_preload_theme_folder);

		Logger.d(TAG, "savePreLoadResources() - save folder location = " + savedResourcesPath);

			for (int i = 0; i < len; i++) {
				AppUtils.saveDrawableAsPng(preloadResourcesArr.getDrawable(i), savedResourcesPath, "/" + preloadResourcesFilenamesArr[i]);
			}

			// The TypedArray is recycled once its drawables are read, before the theme backgrounds
			// are saved to the same folder.
			preloadResourcesArr.recycle();

			cacheThemeBackgrounds();

		AppUtils.setPreloadingDisabled(false);
	}

	public static String getLocaleKey() {
		// Language and country joined by "_", such as "en_US"; an empty country gives "en_". Font
		// preference keys are scoped per locale with this value.
		return getInstance().getResources().getConfiguration().locale.getLanguage() + "_" + getInstance().getResources().getConfiguration().locale.getCountry();
	}

	public void preloadFonts() {
		// Runs once per locale: the flag key "<is_preload_font_key>_<locale>" is written together
		// with each font name under "<locale>_<typeface>", so a later locale change records
		// another set.
		if (getInstance().getResources().getBoolean(R.bool.is_preload_font)) {

			final String IS_PRELOAD_FONT = getString(R.string.is_preload_font_key) + "_" + getLocaleKey();

			if (!sharedPreferences.contains(IS_PRELOAD_FONT)) {
				final SharedPreferences.Editor save = sharedPreferences.edit();
				save.putBoolean(IS_PRELOAD_FONT, true);

				save.putString(getLocaleKey() + "_" + Typefaces.WhitneyBold.toString(), getInstance().getResources().getString(R.string.WhitneyBold));
				save.putString(getLocaleKey() + "_" + Typefaces.WhitneyBook.toString(), getInstance().getResources().getString(R.string.WhitneyBook));
				save.putString(getLocaleKey() + "_" + Typefaces.WhitneyBookItalic.toString(), getInstance().getResources().getString(R.string.WhitneyBookIt));
				save.putString(getLocaleKey() + "_" + Typefaces.WhitneyLight.toString(), getInstance().getResources().getString(R.string.WhitneyLight));
				save.putString(getLocaleKey() + "_" + Typefaces.WhitneyLightItalic.toString(), getInstance().getResources().getString(R.string.WhitneyLightIt));
				save.putString(getLocaleKey() + "_" + Typefaces.WhitneyMedium.toString(), getInstance().getResources().getString(R.string.WhitneyMedium));
				save.putString(getLocaleKey() + "_" + Typefaces.WhitneySemibold.toString(), getInstance().getResources().getString(R.string.WhitneySemibold));
				save.putString(getLocaleKey() + "_" + getInstance().getResources().getString(R.string.clock_font_name_key), getInstance().getResources().getString(R.string.clock_font_name));
				save.putString(getLocaleKey() + "_" + getInstance().getResources().getString(R.string.calendar_font_name_key), getInstance().getResources().getString(R.string.calendar_font_name));
				save.putString(getLocaleKey() + "_" + Typefaces.ProximaRegular.toString(), getInstance().getResources().getString(R.string.proxima_regular));
				save.apply();
			}
		}

	}

	public void applyPreloadedFonts() {
		final String IS_PRELOAD_FONT = getString(R.string.is_preload_font_key) + "_" + getLocaleKey();

		// Only locales whose fonts preloadFonts has recorded are handled, and each listed typeface
		// is checked against its current resource name.
		if (sharedPreferences.contains(IS_PRELOAD_FONT) && sharedPreferences.getBoolean(IS_PRELOAD_FONT, false)) {

			applyFontIfChanged(Typefaces.WhitneyBold, R.string.WhitneyBold);
			applyFontIfChanged(Typefaces.WhitneyBook, R.string.WhitneyBook);
			applyFontIfChanged(Typefaces.WhitneyBookItalic, R.string.WhitneyBookIt);
			applyFontIfChanged(Typefaces.WhitneyLight, R.string.WhitneyLight);
			applyFontIfChanged(Typefaces.WhitneyLightItalic, R.string.WhitneyLightIt);
			applyFontIfChanged(Typefaces.WhitneyMedium, R.string.WhitneyMedium);
			applyFontIfChanged(Typefaces.WhitneySemibold, R.string.WhitneySemibold);
			applyFontIfChanged(Typefaces.ProximaRegular, R.string.proxima_regular);
		}
		
	}

	/**
	 * Reads the name stored for this locale and typeface and, when it differs from the resource
	 * string ignoring case, calls typeface.newInstance with the stored name; typefaces with
	 * nothing stored for the locale are skipped.
	 */
	private void applyFontIfChanged(Typefaces typeface, int oldFontResIdentifierInSettings) {
		String oldFontNameInSettings;
		String oldFontNameInSystem;
		String NEW_FONT_FILENAME;

		if (sharedPreferences.contains(getLocaleKey() + "_" + typeface.toString())) {
			oldFontNameInSystem = sharedPreferences.getString(getLocaleKey() + "_" + typeface.toString(), "");
			oldFontNameInSettings = getInstance().getResources().getString(oldFontResIdentifierInSettings);
			NEW_FONT_FILENAME = oldFontNameInSettings;

			if (!oldFontNameInSystem.equalsIgnoreCase(NEW_FONT_FILENAME)) {

				typeface.newInstance(getInstance(), oldFontNameInSystem);
			}
		}
	}

    @NonNull
    public Preferences getComponentProvider() {
        // Throws through checkNotNull if called before onCreate creates the Preferences.
        return Preconditions.checkNotNull(componentProvider);
    }

    @Override
    public void startActivity(Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. The flag
        // is added to the caller's intent when missing, and a warning with a stack trace is logged
        // to show where the call came from.
        if((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            Logger.w(TAG, new AndroidRuntimeException("FLAG_ACTIVITY_NEW_TASK not set"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivity(intent);
    }

    private void scheduleDelayedPreload(int delaySeconds) {
        // Scheduling stops once the saved flag is set. The flag is written only after both saves
        // finish, so a process that dies during the delay or the save tries again on a later
        // start.
        if (!sharedPreferences.getBoolean(AppUtils.preloadedResourcesSavedKey, false)){
            ExecutorsController.INSTANCE.SCHEDULED_EXECUTOR.schedule(new Runnable() {

                @Override
                public void run() {
                    // save preload resources (icons and font)
                    preloadFonts();
                    savePreloadResources();
                    sharedPreferences.edit().putBoolean(AppUtils.preloadedResourcesSavedKey, true).apply();
                }
            }, delaySeconds, TimeUnit.SECONDS);
        }
    }

    @Deprecated
    @NonNull
    public DatabaseHelper getPersistencyManager() {
        return getComponent(DatabaseHelper.class);
    }

    /**
     * Reads the key "StartScreenStatusHAS_FOCUS" with a false default, so the start screen shows
     * until that key holds true; this class never writes it.
     */
    public boolean shouldShowStartScreen() {
        final String HAS_FOCUS_PWT = "HAS_FOCUS";
        final String PREFERENCE_START_SCREEN_KEY = "StartScreenStatus" + HAS_FOCUS_PWT;
        final boolean startScreenAlreadyShown = sharedPreferences.getBoolean(PREFERENCE_START_SCREEN_KEY, false);
        return !startScreenAlreadyShown;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
    
    public boolean isDeviceFast(){
        int deviceYearClass = getDeviceYearClass();
        // A year class above 2013 counts as fast, so a device classed exactly as 2013 does not.
        boolean isFastDevice = deviceYearClass > YearClass.CLASS_2013;
        Logger.debugFormat(TAG, "isDeviceFast: yearClass=%s isDeviceFast=%s", deviceYearClass, isFastDevice);
        return isFastDevice;
    }

    public int getDeviceYearClass() {
        return YearClass.get(this);
    }

    /**
     * Creates (warm-ups) and returns {@link CustomTabsManager.TabSession}
     * for custom tabs display for url from activity.
     *
     * @param activity activity launching custom tabs
     * @param callback callback for the session
     *
     * @return reference to session for custom tabs launching
     *
     * @see CustomTabsManager#newSession
     */
    @NonNull
    public CustomTabsManager.TabSession getCustomTabsLauncher(
            @NonNull Activity activity, @NonNull CustomTabsCallback callback) {
        // Connects and warms up on every call and logs both results; a failed connect or warm-up
        // is only logged, and the session is still requested.
        boolean connected = customTabsManager.connect();
        boolean warmedUp = customTabsManager.warmUp();
        Logger.debugFormat(TAG, "getCustomTabsLauncher: connect=%s warmup=%s", connected, warmedUp);
        return customTabsManager.newSession(activity, callback);
    }
    /**
     * Both ready callbacks start the same full sync with trigger app_load. startCallback is queued
     * at main-process start outside passive mode and upgradeCallback after a true upgrade outside
     * passive mode, so a start after an upgrade can queue two syncs.
     */
    private class PluginCallbacks extends ReadinessNotifier {
        private ReadinessNotifier.ReadySetter lockerCallback = new ReadinessNotifier.ReadySetter();

        private ReadinessNotifier.ReadySetter externalPluginCallback = new ReadinessNotifier.ReadySetter();

        private final ReadinessNotifier.ReadyCallback upgradeCallback = new ReadyCallback() {

            @Override
            public void onReady(@NonNull ReadinessNotifier listener) {
                startCustomizationService(true, true, "app_load");
            }
        };

        private final ReadinessNotifier.ReadyCallback startCallback = new ReadyCallback() {

            @Override
            public void onReady(@NonNull ReadinessNotifier listener) {
                startCustomizationService(true, true, "app_load");
            }
        };

        public PluginCallbacks() {
            // lockerCallback is handed to PluginsController and externalPluginCallback to
            // ExternalPluginManager in onCreate.
            addCondition(externalPluginCallback);
            addCondition(lockerCallback);
        }
    }

    /**
     * Ignores which key changed and reloads the gallery plugin's settings from PluginsController's
     * default instance on every change.
     */
    private final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            PluginsController.getDefaultInstance().getGalleryPlugin().initializeFromSettings();
        }
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public boolean isPassive() {
        return passive;
    }

	/**
	 * Returns the LockController created in onCreate, which is null until then.
	 */
	public LockController getSecurityManager(){
		return securityManager;
	}
}
