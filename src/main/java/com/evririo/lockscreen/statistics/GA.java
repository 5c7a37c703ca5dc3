/*
 * Collects the app's statistics events, shapes each into a category, action, label and three more
 * string fields, and sends them all through registerEvent. registerEvent writes a colon-joined
 * line to the user actions log when displayLog is set and that log allows user activity, and it
 * can add memory and CPU samples after it. It passes the event to the tracker only when
 * enableLockscreenAnalytics is set, and registerEventSimple always clears that flag. One shared
 * instance comes from getInstance: ActiveModeTracker in PASSIVE activation mode and a plain GA
 * otherwise, and resetInstance rebuilds it from the current mode. The inner reporters, the SDK
 * listener and the lockscreen event builder are bound to that instance and end in the same
 * registerEvent.
 */
package com.evririo.lockscreen.statistics;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import com.evririo.lockscreen.ActivationMode;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.customization.CpuUsageMonitor;
import com.evririo.lockscreen.devoptions.PerformanceStatsSettings;
import com.evririo.lockscreen.notifications.Session.PriorityInfo;
import com.evririo.lockscreen.plugins.rss.engine.Feed;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.statistics.storage.EventTracker;
import com.evririo.lockscreen.statistics.storage.EventTrackerFactory;
import com.evririo.lockscreen.theme.ThemePromotion;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Logger;
import com.google.common.base.Supplier;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

/**
 * Reports statistics events.
 * Used as a singleton
 */
public class GA implements EventSink {

    /**
     * One megabyte is 1,048,576 bytes. The heap sample is divided by this with integer division,
     * so the result is truncated: 157,286,399 used bytes give 149, not 150.
     */
    private static final int MEGABYTE = 1024 * 1024;
    private static final String TAG = GA.class.getSimpleName();
    private static final String PAUSE = "Pause";

    /**
     * Holds only the application context, taken in the constructor, so a passed Activity is not
     * kept alive by the shared instance; it feeds the CPU monitor and the network event factory.
     */
    private final Context mContext;
    /**
     * The user actions log; registerEvent writes to it only when isUserActivityAllowed returns
     * true at the time of the event.
     */
    private final UserActionsReporter eventLog;

    /**
     * Developer switches read on every logged event, so turning memory or CPU sampling on or off
     * takes effect with the next event without rebuilding this object.
     */
    private final PerformanceStatsSettings devOptions;
    /**
     * Last CPU load written to the log. It starts at -1, so any first reading of 0 or more differs
     * by at least 0.01 and is always recorded.
     */
    private float lastCpuLoad = -1f;

	/**
	 * Read each time createEventFactory runs rather than once, so a change to the network
	 * reporting setting applies at the next scheduleDelayedFlush call.
	 */
	private final Supplier<Boolean> networkReportingEnabled;

    /**
     * Chosen once in the constructor, either the real tracker or a no-op tracker; later changes to
     * the analytics setting do not switch it for this instance.
     */
    private final EventTracker eventStorage;

    /**
     * One listener per instance, handed out by getSdkListener. Impressions, clicks and clears go
     * through reportSdkNotification; display errors, retrieval errors and plan updates go through
     * registerEventSimple and so never reach the tracker.
     */
    private final SdkNotificationListener sdkListener = new SdkNotificationListener() {

        @Override
        public void onImpression(String sdk, String subpluginId, int acceptedImps, int acceptedPer, String state, PriorityInfo session,
                                 int typeImps, int maxImpPerSession) {
            // The action here is not "click sdk", so reportSdkNotification leaves the tracker flag
            // false for impressions.
            reportSdkNotification("impression sdk", sdk, subpluginId, acceptedImps, acceptedPer, state, session,
                    typeImps, maxImpPerSession);
        }

        @Override
        public void onClick(String sdk, String subpluginId, int acceptedImps, int acceptedPer, String state, PriorityInfo session,
                            int typeImps, int maxImpPerSession) {
            // This is the only SDK callback whose event reaches the tracker, because
            // reportSdkNotification compares the action with "click sdk".
            reportSdkNotification("click sdk", sdk, subpluginId, acceptedImps, acceptedPer, state, session,
                    typeImps, maxImpPerSession);
        }

        @Override
        public void onClear(String sdk, String subpluginId, int acceptedImps, int acceptedPer, String state, PriorityInfo session,
                            int typeImps, int maxImpPerSession) {
            // Clears are logged like impressions, with the tracker flag left false.
            reportSdkNotification("clear sdk", sdk, subpluginId, acceptedImps, acceptedPer, state, session,
                    typeImps, maxImpPerSession);
        }

        @Override
        public void onDisplayError(String sdk, String subpluginId, String state, String reason) {
            // The fields are passed raw: sdk becomes the label, subpluginId the state value, state
            // the sum and reason the long value.
            registerEventSimple("SDKNotifications Action", "display error", sdk, subpluginId, state, reason, true, false);
        }

        @Override
        public void onRetrievalError(String sdk, String dataSource, String displayType, String url,
                                     @Nullable Throwable error) {
            // Gives null when error is null; otherwise the innermost Throwable of the cause chain.
            Throwable rootCause = getRootCause(error);
            // String.valueOf gives "null" for a null root cause, but the else branch below
            // replaces it with displayType in that case.
            String label = String.valueOf(rootCause);
            if (rootCause != null) {
                // Truncates before encoding, so the encoded text can be longer than 300
                // characters. Example: a root cause that prints as
                // "java.net.SocketTimeoutException: timeout" is kept whole and encoded to
                // "java.net.SocketTimeoutException%3A+timeout", and the label becomes displayType
                // + " _ " + that.
                label = displayType + " _ " + encodeUrl(label.substring(0, Math.min(300, label.length())));
            } else {
                label = displayType;
            }
            // Field slots: sdk as label, dataSource as state value, the built label as sum and the
            // url as long value.
            registerEventSimple("SDKNotifications Action", "retrieval error", sdk, dataSource, label, url.toString(), true, true);
        }

        @Override
        public void onNotificationsUpdated(int notificationsSubscribed, int notificationsForecasted, int notificationsPlanned) {
            // The three counts are turned into strings for label, state value and sum; the long
            // value is left empty.
            registerEventSimple("SDKNotifications Action", "plan", String.valueOf(notificationsSubscribed),
                    String.valueOf(notificationsForecasted), String.valueOf(notificationsPlanned), "", true, false);
        }

        // Builds a JSON summary from the counters and the session, URL-encodes it into the sum
        // field and sends the event. The tracker flag is true only when the action is exactly
        // "click sdk". session must be non-null because its fields are read directly.
        private void reportSdkNotification(String event, String sdk, String subpluginId, int acceptedImps, int acceptedPer,
                                           String state, PriorityInfo session, int typeImps, int maxImpPerSession) {
            // Argument order matters: acceptedImps fills z, typeImps fills zl, acceptedPer fills
            // x, and the session fields fill xl, d, dl and o, with maxImpPerSession in mpw.
            // Swapping two arguments would silently swap their JSON keys.
            String sdkState = new NotificationsStatisticsFormat(acceptedImps, typeImps, acceptedPer, session.maxNotifications,
                    session.priority, session.totalEligible, session.isScreenOff, maxImpPerSession)
                    .toString();
            // The JSON is encoded so its colons do not split the colon-joined log line; for
            // example {"z":1} becomes %7B%22z%22%3A1%7D.
            registerEvent("SDKNotifications Action", event, sdk, subpluginId, encodeUrl(sdkState), state,
                    true, false, "click sdk".equals(event));
        }
    };
    /**
     * Built in the constructor with this instance, so its events reach the same registerEvent.
     */
    private final GcmReporter gcmReporter;

    // GA categories and actions
    private static final String APPLICATION_SETTING = "Application setting";
    /**
     * These constant strings are the exact category and action texts sent with events; changing
     * one changes what is recorded, not just a name in the code.
     */
    private static final String CONNECTION_FAILED = "Connection Failed";
    private static final String PROCESS_RESPONSE_FAILED = "Process Response Failed";
	private static final String INSTALLED_APPLICATION = "installed application";
	private static final String SET_PLUGIN_ACTIVE = "set plugin as active";
	private static final String SET_PLUGIN_INACTIVE = "set plugin as inactive";
	private static final String SHOW_DYNAMIC_THEME_SHARE = "show choose dynamic theme share dialog";
	private static final String INSTALLED_PLUGIN = "installed plugin";
	private static final String UNINSTALL_PLUGIN = "uninstall plugin";
	private static final String INSTALLED_THEME = "installed theme";
	private static final String UNINSTALLED_THEME = "uninstalled theme";
	private static final String SET_CURRENT_THEME = "set current theme";
	private static final String SET_CURRENT_THEME_FROM_SERVER = "set current theme from server";
	private static final String THEMES_ACTIONS = "Themes Actions";
	private static final String PLUGIN_ACTIONS = "Plugin actions";
	private static final String UNLOCK_ACTIONS = "Unlock actions";
	private static final String LEFT_SLIDER_TO_RING = "open from left slider to ring";
	private static final String RING_TO_LEFT_SLIDER = "open from ring to left slider";
	private static final String RIGHT_SLIDER_TO_RING = "open from right slider to ring";
	private static final String RING_TO_RIGHT_SLIDER = "open from ring to right slider";
	private static final String OPEN_CONTACTS = "Open contacts";
	private static final String OPEN_MY_APPS = "Open my apps";
	private static final String OPEN_CAMERA_APPS= "Open camera apps";
	private static final String OPEN_RECENT_APPS = "Open recent apps";
	private static final String MOBILE_COUPONS = "mobile coupons";
	private static final String SOUND_CHANGE = "sound change";
	private static final String NOTIFICATIONS_ACTION = "Notifications Action";
	private static final String SET_NOTIFICATION_ACTIVE = "Set Notification Active";
	private static final String SET_NOTIFICATION_INACTIVE = "Set Notification Inactive";
	private static final String PLAY = "Play";
	private static final String PLAY_AD = "Play Ad";
	private static final String SCREEN_MODE = "Screen Mode";
	private static final String SHARE_FROM_SETTINGS = "Share from settings";
	private static final String SHARE_FROM_LOCKSCREEN = "Share from lockscreen";
	private static final String SHOW_SHARE_DIALOG = "Show share dialog";
	private static final String SHOW_SHARE_SETTINGS_CHANGE = "Show share settings change";
	private static final String SHOW_SETTINGS_ICON_CHANGE = "Show settings icon settings change";
	private static final String SHOW_MUTE_SETTINGS_CHANGE = "Show mute settings change";
	private static final String RECENT = "Recent";
	private static final String CAMERA_SHORTCUTS = "camera shortcuts";
	private static final String MY_APPS_SHORTCUTS = "my apps shortcuts";
	private static final String CONTACTS_SHORTCUTS = "contacts shortcuts";
	private static final String SHORTCUT = "shortcut";
	private static final String AUTOMATIC = "automatic";
	private static final String SET = "set";
	private static final String REVERT = "revert";
	private static final String SETTING_FROM_LOCK_SCREEN = "setting from lock screen";
	private static final String RSS_FEED_ENABLED = "RSS feed enabled";
	private static final String RSS_FEED_DISABLED = "RSS feed disabled";
	private static final String SET_PLUGIN_ACTIVE_BY_CONFIG = "set plugin as active by configuration";
	private static final String SET_PLUGIN_INACTIVE_BY_CONFIG = "set plugin as inactive by configuration";
	private static final String REMOVE_ALL_DYNAMIC = "remove_all_dynamic";
	private static final String CHANGE_LANGUAGE = "Change Language";
	private static final String CHANGE_THEME = "Change theme";
	private static final String SELECT_BACKGROUND = "Select background";
	private static final String CLEAR_BACKGROUND = "Clear background";
	private static final String SETTINGS = "Settings";
	private static final String SECURITY = "Security";
	private static final String SHARE_START = "Share start";
	private static final String DYNAMIC_MENU_OPTION = "Dynamic menu option";
	/**
	 * The leading space is part of the action text sent by reportPluginSettingsClosed.
	 */
	private static final String CLOSE_SETTINGS = " Close settings";
	private static final String FULL_SCREEN = "full screen";
	private static final String ROAMING = "roaming";
	private static final String KEY_FEEDBACK = "key feedback";
	private static final String WIFI_ONLY = "wifi only";
	private static final String KEY_SWITCH_DIRECTION = "key switch direction";
	private static final String HINTS = "Hints";
	private static final String DISMISSED = "dismissed";

	// public Reporters //
	public final ApplicationSettingsReporter applicationSettingsReporter = new ApplicationSettingsReporter();
	/**
	 * Each reporter is an inner-class instance bound to this GA, so its methods call this object's
	 * registerEventSimple.
	 */
	public final VersionUpgradeReporter versionUpgradeReporter = new VersionUpgradeReporter();
	public final SecuritySettingsReporter securitySettingsReporter = new SecuritySettingsReporter();
	public final PluginSettingsReporter pluginSettingsReporter = new PluginSettingsReporter();

	/**
	 * Built in the constructor with this instance and returned by getStatisticsSink.
	 */
	private final BannerEventListener statisticsSink;

	// Singleton management methods //////////////
    private static volatile GA instance;

    /**
     * Fast path without locking: instance is volatile, so a fully built object is seen once
     * assigned. context is used only when the first instance is created; later calls ignore it.
     */
    public static GA getInstance(final Context context) {
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    /**
     * The check is repeated inside the class lock, so two threads that both saw null on the fast
     * path still create only one instance.
     */
    private static void initInstance(final Context context) {
        synchronized (GA.class) {
            if (instance == null) {
                // The activation mode is read at creation time; a later mode change affects
                // nothing until resetInstance runs.
                ActivationMode activationMode = Application.getInstance().getActivationMode();
                instance = createInstance(activationMode, context);
            }
        }
    }

    /**
     * Picks the implementation from the mode: PASSIVE gives ActiveModeTracker, any other mode
     * (null included, since equals is called on the constant) gives a plain GA.
     */
    private static GA createInstance(ActivationMode activationMode, Context context) {
        GA eventReporter;
        if (ActivationMode.PASSIVE.equals(activationMode)) {
            Logger.d(TAG, "create() - Delayed Reporting object is set!");
            // The assignment to a GA variable requires ActiveModeTracker to be a GA subclass, so
            // every caller keeps using the GA methods.
            eventReporter = new ActiveModeTracker(context);
        } else {
            Logger.d(TAG, "create() - Regular reporting object is set!");
            eventReporter = new GA(context);
        }
        return eventReporter;
    }

    /**
     * Replaces the instance on every call, even when one exists. Callers that stored the previous
     * object keep using it, and the new one gets its own tracker, reporters and listener.
     */
    public static void resetInstance(final Context context) {
        synchronized (GA.class) {
            ActivationMode activationMode = Application.getInstance().getActivationMode();
            instance = createInstance(activationMode, context);
        }
    }

    /**
     * Uses only its argument, not this object's state; it applies the same PASSIVE test as
     * createInstance.
     */
    public boolean isPassiveMode(ActivationMode activationMode) {
        return  ActivationMode.PASSIVE.equals(activationMode);
    }

    /**
     * Pulls the performance settings and the network reporting supplier from the Application
     * components, so both must be available when the first instance is built.
     */
    protected GA(final Context context) {
		this(context,
				Application.getInstance().getComponent(PerformanceStatsSettings.class),
				Application.getInstance().getComponentProvider().configuration.networkReportingEnabled);
	}

    /**
     * Takes its dependencies explicitly; the protected constructor above is the only caller shown.
     */
    private GA(final Context context,
						   final PerformanceStatsSettings settings,
						   final Supplier<Boolean> networkReportingEnabled) {
        this.networkReportingEnabled = networkReportingEnabled;

        mContext = context.getApplicationContext();
        // The real tracker is used only in the main process and only if the analytics setting is
        // true at this moment; in any other process every tracked event goes to the no-op tracker.
        final boolean eventTrackerEnabled = Application.getInstance().isMainProcess() && Application.getInstance().getComponentProvider().configuration.lockscreenAnalyticsEnabled.get();
		eventStorage = eventTrackerEnabled
				? EventTrackerFactory.createAppsFlyerTracker()
				: EventTrackerFactory.createNoOpTracker();

        // The user actions log is a shared singleton, so every GA instance, including one from
        // resetInstance, writes into the same log.
        eventLog = UserActionsReporter.getInstance();
        devOptions = settings;

        // Both helpers get this instance, so their events come back through this object's
        // registerEvent.
        gcmReporter = new GcmReporter(this);
        statisticsSink = new BannerEventReporter(this);
    }

    @Nullable
    private static Throwable getRootCause(@Nullable final Throwable cause) {
        // Walks getCause links to the innermost Throwable; for example a RuntimeException wrapping
        // an IOException wrapping a SocketException gives the SocketException. A null argument
        // gives null.
        Throwable rootCause = cause;
        while (rootCause != null && rootCause.getCause() != null) {
            rootCause = rootCause.getCause();
        }
        return rootCause;
    }

    /**
     * Runs network diagnostics now and once more five seconds later.
     */
    public void scheduleDelayedFlush() {
        // The factory is picked once per call, so both runs use it even if the network reporting
        // setting changes in between.
        final NetworkStateEventFactory factory = createEventFactory();
        factory.scheduleDiagnostics();

        // The second run goes to the shared scheduled executor, so it happens on that executor's
        // thread and not on the caller's.
        ExecutorsController.INSTANCE.SCHEDULED_EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                factory.scheduleDiagnostics();
            }
        }, 5, TimeUnit.SECONDS);
    }

    @NonNull
    private NetworkStateEventFactory createEventFactory() {
        // When network reporting is disabled the NO_OP factory is returned, and
        // scheduleDelayedFlush then has no diagnostics to run.
        return networkReportingEnabled.get() ? new NetworkStateEventFactoryImpl(this, mContext) : NetworkStateEventFactory.NO_OP;
    }

    /**
     * Empty lifecycle hooks; being synchronized, they still take this object's lock.
     */
    synchronized public void onStart() {
    }

    synchronized public void onStop() {
    }

    synchronized public void reportSliderDirection(boolean unlockByRing, boolean isLeft) {
		// Picks one of four actions. Example: unlockByRing true and isLeft false gives "open from
		// ring to right slider"; both false gives "open from right slider to ring".
		registerEventSimple(UNLOCK_ACTIONS,
				unlockByRing ?
						(isLeft ? RING_TO_LEFT_SLIDER : RING_TO_RIGHT_SLIDER) :
						(isLeft ? LEFT_SLIDER_TO_RING : RIGHT_SLIDER_TO_RING),
				"", "", "", "", true, false);
	}

    public void reportUnlock() {
        // The action is always "Fingerprint"; no method of unlocking is passed in.
        registerEventSimple(UNLOCK_ACTIONS, "Fingerprint", "", "", "", "", true, false);
    }

    public void reportFingerprintSkipped() {
        registerEventSimple(UNLOCK_ACTIONS, "skip start", "", "", "", "fingerprint sensor", true, false);
    }

    /**
     * Report application install
     */
    synchronized public void reportAppInstalled(ActivationMode activationMode) {
        // In PASSIVE mode the install is only written to the debug log and no event is recorded.
        if (ActivationMode.PASSIVE.equals(activationMode)) {
            Logger.d(TAG, "appInstalled() - do NOT report! PASSIVE mode!");
        } else {
            // The label is the running app's versionName.
            registerEventSimple(APPLICATION_SETTING, INSTALLED_APPLICATION,
                    Application.getInstance().getAppVersionInfo().versionName, "", "", "", true, true);
        }
    }

    /**
     * Report application installation type (and trigger)
     */
    synchronized public void reportAppActivation(ActivationMode activationMode,
                Application.From from) {
        // Unlike reportAppInstalled this also reports in PASSIVE mode; the action is the mode's
        // name and the label is the trigger's enum constant name.
        registerEventSimple(APPLICATION_SETTING, activationMode.getName(), from.name(), "", "", "", true, true);
    }

    synchronized public void reportSettingsIconChange(boolean setiing) {
		// The boolean becomes "On" or "Off" in the label.
		registerEventSimple(APPLICATION_SETTING, SHOW_SETTINGS_ICON_CHANGE, setiing ? "On" : "Off", "", "", "", true, true);
	}

    @NonNull
    public SdkNotificationListener getSdkListener() {
        return sdkListener;
    }

    @NonNull
    public GcmReporter getGcmReporter() {
        return gcmReporter;
    }

    @NonNull
    public BannerEventListener getStatisticsSink() {
        return statisticsSink;
    }

    /**
     * Maps the shortcut category to an action and reports the slot position as the label.
     */
    synchronized public void reportShortcutIndex(LeafShortcut.Category category, int position) {
        String action = null;
        switch (category) {
            case Apps: action =  RECENT; break;
            case Camera: action = CAMERA_SHORTCUTS; break;
            case Text: action  = MY_APPS_SHORTCUTS; break;
            // Contact shortcuts return here, so no event is sent for them.
            case Contact: /* skip */ return;
        }
        // String concatenation turns the position into text, for example 3 becomes "3".
        registerEventSimple(APPLICATION_SETTING, action, "" + position, "", "", "", true, false);
    }

    synchronized public void reportContactsAutomatic() {
        registerEventSimple(APPLICATION_SETTING, CONTACTS_SHORTCUTS, AUTOMATIC, "", "", "", true, false);
    }

    synchronized public void reportContactsSet() {
        registerEventSimple(APPLICATION_SETTING, CONTACTS_SHORTCUTS, SET, "", "", "", true, false);
    }

    /**
     * Shares the category mapping with reportShortcutIndex, but the label is "Recent" when the
     * change came from settings and "set" otherwise; for example Camera with true gives action
     * "camera shortcuts" and label "Recent".
     */
    synchronized public void reportShortcutSetting(LeafShortcut.Category category, boolean setFromSettings) {
        String action = null;
        switch (category) {
            case Apps: action =  RECENT; break;
            case Camera: action = CAMERA_SHORTCUTS; break;
            case Text: action  = MY_APPS_SHORTCUTS; break;
        }
        registerEventSimple(APPLICATION_SETTING, action, setFromSettings ? RECENT : SET, "", "", "", true, false);
    }

    synchronized public void reportThemeSet(String theme) {
        // Theme names are sent raw as the label, without encodeUrl.
        registerEventSimple(THEMES_ACTIONS, SET_CURRENT_THEME, theme, "", "", "", true, true);
    }

    synchronized public void reportThemeSetFromServer(String theme) {
        registerEventSimple(THEMES_ACTIONS, SET_CURRENT_THEME_FROM_SERVER, theme, "", "", "", true, true);
    }

    synchronized public void reportThemeInstalled(String theme) {
        registerEventSimple(THEMES_ACTIONS, INSTALLED_THEME, theme, "", "", "", true, true);
    }

    synchronized public void reportThemeUninstalled(String theme) {
        registerEventSimple(THEMES_ACTIONS, UNINSTALLED_THEME, theme, "", "", "", true, true);
    }

    synchronized public void reportPluginInstalled(String pluginId) {
    	// The plugin id is sent raw as the label.
    	registerEventSimple(PLUGIN_ACTIONS, INSTALLED_PLUGIN, pluginId, "", "", "", true, true);
    }

    synchronized public void reportPluginUninstalled(String pluginId) {
    	registerEventSimple(PLUGIN_ACTIONS, UNINSTALL_PLUGIN, pluginId, "", "", "", true, true);
    }

    synchronized public void reportPluginActive(String pluginId, boolean active) {
		// One action text is chosen from the flag; the plugin id is the label.
		registerEventSimple(PLUGIN_ACTIONS, active ? SET_PLUGIN_ACTIVE : SET_PLUGIN_INACTIVE, pluginId, "", "", "", true, true);
	}

    synchronized public void reportPluginActiveByConfig(String pluginId, boolean active) {
        // Reported under the Application setting category, not Plugin actions, which tells
        // configuration changes apart from user changes.
        registerEventSimple(APPLICATION_SETTING, active ? SET_PLUGIN_ACTIVE_BY_CONFIG : SET_PLUGIN_INACTIVE_BY_CONFIG, pluginId, "", "", "", true, true);
    }

    synchronized public void reportContactsOpened(String url) {
        // The url goes into the label as given, without encoding.
        registerEventSimple(UNLOCK_ACTIONS, OPEN_CONTACTS, url, "", "", "", true, true);
    }

    synchronized public void reportMyAppsOpened(String url) {
        registerEventSimple(UNLOCK_ACTIONS, OPEN_MY_APPS, "", "", "", "", true, true);
    }

    synchronized public void reportCameraAppsOpened(String url) {
        registerEventSimple(UNLOCK_ACTIONS, OPEN_CAMERA_APPS, "", "", "", "", true, true);
    }

    synchronized public void reportRecentAppsOpened(String url) {
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            url = encodeUrl(url);
        }
        registerEventSimple(UNLOCK_ACTIONS, OPEN_RECENT_APPS, "", "", "", "", true, true);
    }

    synchronized public void reportPluginClick(String pluginId, String action, String label) {
        // Only the label is encoded here; the result is sent as Click with pluginId as label,
        // action as state value and the encoded label as sum.
        reportPluginClickArray(pluginId, action, encodeUrl(label));
    }

    synchronized public void reportFullScreenSetting(boolean enabled) {
        // The flag becomes "Enable" or "Disable" in the label; the next four methods follow the
        // same pattern.
        registerEventSimple("Advanced setting", FULL_SCREEN, enabled ? "Enable" : "Disable", "", "", "", true, true);
    }

    synchronized public void reportRoamingSetting(boolean enabled) {
        registerEventSimple("Advanced setting", ROAMING, enabled ? "Enable" : "Disable", "", "", "", true, true);
    }

    synchronized public void reportKeyFeedbackSetting(boolean enabled) {
        registerEventSimple("Advanced setting", KEY_FEEDBACK, enabled ? "Enable" : "Disable", "", "", "", true, true);
    }

    synchronized public void reportWifiOnlySetting(boolean enabled) {
        registerEventSimple("Advanced setting", WIFI_ONLY, enabled ? "Enable" : "Disable", "", "", "", true, true);
    }

    synchronized public void reportHintsSetting(boolean enabled) {
        registerEventSimple("Advanced setting", HINTS, enabled ? "Enable" : "Disable", "", "", "", true, true);
    }

    synchronized public void reportPersonalBackground(boolean isSet) {
        // The flag chooses the action "set" or "revert"; no label is sent.
        registerEventSimple("Personal background setting", isSet ? SET : REVERT, "", "", "", "", true, true);
    }

    synchronized public void reportSecurityMenuClick() {
        registerEventSimple("Advanced setting", "Click Security Menu", "", "", "", "", true, true);
    }

    synchronized public void reportNativeSecurityOpened() {
        registerEventSimple("Advanced setting", SECURITY, "Native Security Settings", "", "", "", true, true);

    }

    synchronized public void reportSecurityState(boolean enabled) {
        // Reuses the Security action with "On" or "Off" as label, so it is told apart from
        // reportNativeSecurityOpened only by the label.
        registerEventSimple("Advanced setting", SECURITY, enabled ? "On" : "Off", "", "", "", true, true);
    }

    synchronized public void reportPluginOpened(String pluginId, String reason) {
        // Sent through registerEvent with the tracker flag true, so plugin opens reach the
        // tracker; reason goes in the long value.
        registerEvent(PLUGIN_ACTIONS, "Open", pluginId, "", "", reason, true, true, true);
    }

    synchronized public void reportPluginClosed(String pluginId) {
        // Sends the same Close event as reportPluginClose below, so the two cannot be told apart
        // in the log.
        registerEventSimple(PLUGIN_ACTIONS, "Close", pluginId, "", "", "", true, true);
    }

    synchronized public void reportPluginClose(String pluginId) {
        registerEventSimple(PLUGIN_ACTIONS, "Close", pluginId, "", "", "", true, true);
    }

    synchronized public void reportPluginImpression(String pluginId) {
        registerEventSimple(PLUGIN_ACTIONS, "Impression", pluginId, "", "", "", true, true);
    }

    synchronized public void reportPluginNoData(String pluginId) {
        registerEventSimple(PLUGIN_ACTIONS, "no data", pluginId, "", "", "", true, true);
    }

    synchronized public void reportPluginImpressionWithSource(String pluginId, String source) {
        // Same action as reportPluginImpression, with the source added as the state value.
        registerEventSimple(PLUGIN_ACTIONS, "Impression", pluginId, source, "", "", true, true);
    }

    synchronized public void reportWidgetColor(String color) {
        registerEventSimple("Date/Time Widgets", "Widgets Color", color, "", "", "", true, true);
    }

    synchronized public void reportWidgetSize(String size) {
        registerEventSimple("Date/Time Widgets", "Widgets Sizes", size, "", "", "", true, true);
    }

    synchronized public void reportRssFeedState(boolean enabled, String pluginId) {
        // The flag chooses between the enabled and disabled actions; the plugin id is the label.
        registerEventSimple(PLUGIN_ACTIONS, enabled ? RSS_FEED_ENABLED : RSS_FEED_DISABLED, pluginId, "", "", "", true, false);
    }

    synchronized public void reportPluginClickWithUrl(String pluginId, String action, String url) {
        // The url is encoded and sent in the sum slot of the Click event.
        reportPluginClickArray(pluginId, action, encodeUrl(url));
    }

    synchronized public void reportFeedClick(String feedId, String feedName, String label, Feed.FeedType type) {
        // Only AD feeds reach the tracker. type must be non-null because getValue is called on it.
        registerEvent(PLUGIN_ACTIONS, "click", feedId, feedName, label, type.getValue(), true, true, Feed.FeedType.AD.equals(type));
    }

    synchronized public void reportFeedImpression(String feedId, String feedName, int feedRank, Feed.FeedType feedType) {
        // The rank is turned into text for the sum field and the feed type's value goes in the
        // long value.
        registerEventSimple(PLUGIN_ACTIONS, "Impression", feedId, feedName, String.valueOf(feedRank), feedType.getValue(), true, true);
    }

    synchronized public void reportGalleryCheckMark(String pluginId, boolean addToGallery) {
		// The direction is written as "To Gallery" or "From Gallery" in the state value.
		registerEventSimple(PLUGIN_ACTIONS, "Check mark", pluginId, addToGallery ? "To Gallery" : "From Gallery", "", "", true, true);
	}

    public void reportResetAid() {
        // Not synchronized, unlike most report methods here; it only calls registerEventSimple.
        registerEventSimple("Lockscreen actions", "Reset", "AID", "", "", "", true, false);
    }

    synchronized public void reportSettingsIconTap() {
        registerEventSimple("Slide setting", "Settings icon tap", "", "", "", "", true, true);
    }

    public void reportConnectionFailed(String accessProviderClass) {
        // An empty url is passed, which encodeUrl returns as an empty string.
        reportConnectionFailedWithUrl(accessProviderClass, "");
    }

    public void reportConnectionFailedWithUrl(String accessProviderClass, String url) {
        // Both the provider class name and the url are encoded, so their colons and slashes do not
        // break the colon-joined line.
        registerEventSimple(APPLICATION_SETTING, CONNECTION_FAILED, encodeUrl(accessProviderClass), "", "", encodeUrl(url), true, true);
    }

    public void reportFailureThreshold(int numberFailures, long throttleTimeout, String accessProviderClass) {
        // The failure count and the throttle timeout are turned into text in the state and sum
        // fields.
        registerEventSimple(APPLICATION_SETTING, CONNECTION_FAILED, "Failure Threshold reached", String.valueOf(numberFailures), String.valueOf(throttleTimeout), encodeUrl(accessProviderClass), true, true);
    }

    public void reportUrlVerifyFailed(String url, boolean check404, String reason) {
        // check404 becomes "true" or "false" in the sum field.
        registerEventSimple(APPLICATION_SETTING, CONNECTION_FAILED, "URL Verify failed", encodeUrl(url), String.valueOf(check404), encodeUrl(reason), true, true);
    }

    synchronized public void reportProcessResponseFailed(String number) {
        registerEventSimple(APPLICATION_SETTING, PROCESS_RESPONSE_FAILED, number, "", "", "", true, true);
    }

    synchronized public void reportThemeSettingOpened() {
        registerEventSimple(APPLICATION_SETTING, "Theme setting", "Open settings", "", "", "", true, true);
    }

    synchronized public void reportThemeLoadMore() {
        registerEventSimple(APPLICATION_SETTING, "Theme setting", "Load more", "", "", "", true, true);
    }

    synchronized public void reportHomeButtonOpened() {
        registerEventSimple(APPLICATION_SETTING, "Home button setting", "Open settings", "", "", "", true, true);
    }

    synchronized public void reportHomeButtonWizard(boolean enabled) {
        registerEventSimple(APPLICATION_SETTING, "Home button setting", "Home button wizard: " + (enabled ? "On" : "Off"), "", "", "", true, true);
    }

    synchronized public void reportHomeLauncherAfterUnlock() {
        registerEventSimple(APPLICATION_SETTING, "Home button setting", "Set launcher after unlock", "", "", "", true, true);
    }

    synchronized public void reportPluginSettingOpened() {
        registerEventSimple(APPLICATION_SETTING, "Plugin setting", "Open settings", "", "", "", true, true);
    }

    synchronized public void reportRssLoadMore() {
        registerEventSimple(APPLICATION_SETTING, "RSS setting", "Load more", "", "", "", true, true);
    }

    synchronized public void reportRssSettingOpened(int settingNumber) {
        // The setting number is part of the action, for example 2 gives "RSS setting 2".
        registerEventSimple(APPLICATION_SETTING, "RSS setting " + settingNumber, "Open settings", "", "", "", true, true);
    }

    synchronized public void reportShortcutsSettingOpened() {
        registerEventSimple(APPLICATION_SETTING, "Shortcuts setting", "Open settings", "", "", "", true, true);
    }

    synchronized public void reportAdvancedSettingOpened() {
        registerEventSimple(APPLICATION_SETTING, "Advanced setting", "Open settings", "", "", "", true, true);
    }

    synchronized public void reportSlideBackground() {
        registerEventSimple("Slide settings", SELECT_BACKGROUND, "", "", "", "", true, true);
    }

    synchronized public void reportSlideSettings() {
        registerEventSimple("Slide settings", SETTINGS, "", "", "", "", true, true);
    }

    synchronized public void reportSlideSecurity() {
        registerEventSimple("Slide settings", SECURITY, "", "", "", "", true, true);
    }

    synchronized public void reportSlideShareStart() {
        registerEventSimple("Slide settings", SHARE_START, "", "", "", "", true, true);
    }

    synchronized public void reportBannerClick(String banner, String id) {
        // The id is encoded into the sum field here, while reportBannerImpression sends it raw in
        // the long value.
        registerEventSimple("Banner Actions", "Click", "Settings", banner, encodeUrl(id), "", true, true);
    }

    synchronized public void reportBannerImpression(String banner, String id) {
        // The raw id goes into the long value, a different slot from reportBannerClick.
        registerEventSimple("Banner Actions", "Impression", "Settings", banner, "", id, true, true);
    }

    synchronized public void reportPluginSettingsOpened() {
        registerEventSimple(PLUGIN_ACTIONS, "Open settings", SETTINGS, "", "", "", true, true);
    }

    synchronized public void reportPluginSettingsClosed() {
        // Uses the action text with a leading space from CLOSE_SETTINGS.
        registerEventSimple(PLUGIN_ACTIONS, CLOSE_SETTINGS, SETTINGS, "", "", "", true, true);
    }

    synchronized public void reportPersonalImageSelected() {
        registerEventSimple("Personal gallery", "Image selected", "", "", "", "", true, false);
    }

    public void reportPersonalImageRemoved() {
        registerEventSimple("Personal gallery", "Image removed", "", "", "", "", true, false);
    }

    /**
     * Does nothing; the activity is not used.
     */
    public void onActivityVisible(Activity activity) {
        // intentionally empty
    }

    public void reportOperatorData(boolean isAllowed){
        // Writes the event to the error log as well, with its own call to the clock.
        Logger.e(TAG, "Category : Plugin actions event : " + ((isAllowed) ? "allowed operator data"
                : "dissallowed operator data") + " starterID : " + "com.evririo.lockscreen.plugins.VServ" +
        " timestamp : " + System.currentTimeMillis());
        // The long value is a second reading of the current time in milliseconds, so it can differ
        // slightly from the logged one.
        registerEventSimple(PLUGIN_ACTIONS, isAllowed ? "allowed operator data" : "dissallowed operator data",
                "com.evririo.lockscreen.plugins.VServ", "" ,"" , String.valueOf(System.currentTimeMillis()), true, true);
    }

    /**
     * Fixes the tracker flag to false, so events sent through here are only logged and never reach
     * the tracker.
     */
    void registerEventSimple(final String category, final String event, final String label,
                             final String stateValue, final String sum, final String longValue, final boolean displayLog,
                             final boolean toAnalytics) {
        registerEvent(category, event, label, stateValue, sum, longValue, displayLog, toAnalytics, false);
    }

    @Override
    public void reportEvent(final String category, final String event, final String label,
                                     final String stateValue, final String sum, final String longValue, final boolean displayLog,
                                     final boolean toAnalytics, final boolean enableLockscreenAnalytics) {
        // Encodes all six text fields before registering; a null field becomes an empty string
        // through encodeUrl.
        registerEvent(encodeUrl(category), encodeUrl(event), encodeUrl(label), encodeUrl(stateValue), encodeUrl(sum),
                encodeUrl(longValue), displayLog, toAnalytics, enableLockscreenAnalytics);
    }

    /**
     * Generic method for registering events with the user actions log and the lockscreen analytics tracker
     *
     * @param category
     *            GA category
     * @param event
     *            GA action
     * @param label
     *            GA label
     * @param displayLog
     *            if true the event is written to the user actions log
     * @param toAnalytics
     *      not used here
     * @param enableLockscreenAnalytics
     *       if true - event will be sent to the lockscreen analytics tracker
     */
    @Override
    public void registerEvent(final String category, final String event, final String label,
                                     final String stateValue, final String sum, final String longValue, final boolean displayLog,
                                     final boolean toAnalytics, final boolean enableLockscreenAnalytics) {
        // One builder is reused for every line this event writes; setLength(0) clears it between
        // lines.
        final StringBuilder sb = new StringBuilder(100);
        // A single timestamp is taken, so the debug line, the log line and the memory and CPU
        // lines of one event all carry the same time.
        final String timestamp = AppUtils.formatTimestamp(System.currentTimeMillis());
        // The debug line has the same field order as the log line, behind a fixed prefix.
        Logger.d(TAG, sb.append("hg77 registerEvent ").append(category).append(':').append(event).append(':').append(label)
		.append(':').append(stateValue).append(':').append(sum).append(':').append(timestamp).append(':').append(longValue).toString());
		if (enableLockscreenAnalytics) {
            // The tracker receives the fields separately, with the formatted timestamp placed
            // before the long value.
            eventStorage.trackEvent(category, event, label, stateValue, sum, timestamp, longValue);
        }
        // Both conditions must hold; with displayLog false, or with user activity not allowed,
        // neither the event nor the memory and CPU samples are recorded.
        if (displayLog && eventLog.isUserActivityAllowed()) {
			sb.setLength(0);
            // Example: category "Plugin actions", action "Open", label "weather", empty state
            // value and sum, and empty long value give "Plugin actions:Open:weather:::T:" where T
            // is the timestamp. Values are not escaped here, so a colon inside a raw field adds an
            // extra field.
            final String eventString = sb.append(category).append(':').append(event).append(':').append(label).append(':')
				.append(stateValue).append(':').append(sum).append(':').append(timestamp).append(':').append(longValue).toString();
            eventLog.recordEvent(eventString);

            // Adds a line in the same seven-field layout; for 50 MB used it reads "Event Memory:50
            // MB::::T:".
            if (devOptions.isMemoryUsageEnabled()) {
                // Used heap is the JVM's total memory minus its free memory at this moment, not
                // the process's whole footprint.
                final long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				sb.setLength(0);
                final String message = sb.append("Event Memory").append(':').append(used / MEGABYTE).append(" MB").append(':')
                    .append(':').append(':').append(':').append(timestamp).append(':').toString();
                eventLog.recordEvent(message);
            }
            // The CPU line is written only when the load has moved enough since the last line
            // written.
            if (devOptions.isCpuUsageEnabled()) {
                float currentLoad = CpuUsageMonitor.getInstance(mContext).getCpuUsage();
                // Example: with 0.25 last recorded, a reading of 0.255 is skipped and 0.27 is
                // written and becomes the new lastCpuLoad.
                if (Math.abs(currentLoad - lastCpuLoad) >= 0.01f) {
                    lastCpuLoad = currentLoad;
                    // Uses the default locale with exactly two decimals, so 0.3 prints as "0.30",
                    // or "0,30" in locales with a comma separator.
                    NumberFormat formatter = NumberFormat.getNumberInstance();
                    formatter.setMinimumFractionDigits(2);
                    formatter.setMaximumFractionDigits(2);
					sb.setLength(0);
                    // Same seven-field layout as the memory line, for example "Event
                    // CPU:0.30::::T:".
                    final String message = sb.append("Event CPU").append(':').append(formatter.format(currentLoad)).append(':')
                        .append(':').append(':').append(':').append(timestamp).append(':').toString();
                    eventLog.recordEvent(message);
                    // The CPU line is also sent to the debug log, which the memory line is not.
                    Logger.d(TAG, message);
                }
            }
        }
    }

    public void reportConnectionError(String message) {
        // Here Connection Failed is the category, while reportConnectionFailedWithUrl uses it as
        // the action under Application setting.
        registerEventSimple(CONNECTION_FAILED, "connection error", encodeUrl(message), "", "", "", true, true);
    }

    public void reportParsingError(String message) {
        // The message is encoded; Process Response Failed is used as the category.
        registerEventSimple(PROCESS_RESPONSE_FAILED, "parsing error", encodeUrl(message), "", "", "", true, true);
    }

    public void reportResponseError(String message, String url) {
        // Both the message and the url are encoded before they go into the label and state value.
        registerEventSimple(PROCESS_RESPONSE_FAILED, "response error", encodeUrl(message), encodeUrl(url), "", "", true, true);
    }

    public void reportPackageAdded(String packageName) {
        registerEventSimple(PLUGIN_ACTIONS, "package added", packageName, "", "", "", true, true);
    }

    public void reportSearchOpened(String pluginId, String provider) {
        registerEventSimple(PLUGIN_ACTIONS, "Open Search", pluginId, provider, "", "", true, true);
    }

    public void reportSearchAction(String pluginId, String provider, String action) {
        registerEventSimple(PLUGIN_ACTIONS, action, pluginId, provider, "", "", true, true);
    }

    public void sendEvent(String category, String action, String label, String value) {
        // A generic entry point: the four values are passed raw and the sum and long value stay
        // empty.
        registerEventSimple(category, action, label, value, "", "", true, true);
    }

    public void sendGlowEvent(String starterName, String action, String interval) {
        // The text "Glow" marks the event type in the state value and interval goes in the sum.
        registerEventSimple(PLUGIN_ACTIONS, action, starterName, "Glow", interval, "", true, true);
    }

    public void sendIconEvent(String starterName, String action, String setterName, String value) {
        // Same action layout as sendGlowEvent with "Icon" as the state value.
        registerEventSimple(PLUGIN_ACTIONS, action, starterName, "Icon", setterName, value, true, true);
    }

    public void sendNotificationEvent(String pluginId, String action, String text) {
        // Only the text is encoded; the plugin id is sent raw as the label.
        registerEventSimple(NOTIFICATIONS_ACTION, action, pluginId, encodeUrl(text), "", "", true, true);
    }

    public void sendDynamicStarterEvent(String starterName, Boolean enabled) {
        // A null Boolean becomes "null" through String.valueOf.
        registerEventSimple(PLUGIN_ACTIONS, DYNAMIC_MENU_OPTION, starterName, String.valueOf(enabled), "", "", true, true);
    }

    public void reportInterstitialImpression(String interstitialId) {
        // The state value holds the current time in milliseconds when the impression is reported.
        registerEventSimple("ads_interstitials", "impression", interstitialId, Long.toString(System.currentTimeMillis()), "", "", true, true);
    }

    public void reportInterstitialClosed(String interstitialId, String duration) {
        // The order differs from the other interstitial events: duration is the label and the id
        // is the state value.
        registerEventSimple("ads_interstitials", "closed", duration, interstitialId, "", "", true, true);
    }

    public void reportInterstitialClick(String interstitialUrl, String interstitialId) {
        // The url is encoded into the state value and the id is the label.
        registerEventSimple("ads_interstitials", "click", interstitialId, encodeUrl(interstitialUrl), "", "", true, true);
    }

    public void reportThemeShare(String label, String longValue) {
        // The category "Themesactions" is a different text from THEMES_ACTIONS ("Themes Actions"),
        // so these events are grouped apart from those.
        registerEventSimple("Themesactions", "Share Theme", label, "", longValue, "", true, true);
    }

    public void reportHighScore(String label, String action, String longValue) {
        // "Hall Of Fame" is fixed in the state value; action goes in the sum slot.
        registerEventSimple("Themesactions", "Click", label, "Hall Of Fame", action, longValue, true, true);
    }

    public void reportThemeExpand(String label) {
        registerEventSimple(THEMES_ACTIONS, "Expand Theme", label, "", "", "", true, true);
    }

    public void reportThemeRestore(String label) {
        registerEventSimple(THEMES_ACTIONS, "Restore Theme", label, "", "", "", true, true);
    }
    public void reportOpenFromTheme(String themeName){
        registerEventSimple(UNLOCK_ACTIONS,  "Open From Theme", themeName, "", "", "", true, true);
    }

    public void reportGamePlay(String action, long durationInSeconds) {
        // The duration is turned into text in whole seconds for the sum field.
        registerEventSimple(THEMES_ACTIONS, "Game Play", action, "", String.valueOf(durationInSeconds), "", true, true);
    }

    public void reportExternalPluginInstalled(String pluginId) {
        registerEventSimple(PLUGIN_ACTIONS, "installed external plugin", pluginId, "", "", "", true, true);
    }

    public void reportPromotionClick(ThemePromotion promotion) {
        // promotion must be non-null because getName is called on it.
        registerEventSimple(PLUGIN_ACTIONS, "Click", "Theme Promo", promotion.getName(), "", "", true, true);
    }

    public void reportPromotionImpression(ThemePromotion promotion) {
        registerEventSimple(PLUGIN_ACTIONS, "Impression", "Theme Promo", promotion.getName(), "", "", true, true);
    }

    public void reportThemePromoInstalled(String name) {
        registerEventSimple(PLUGIN_ACTIONS, "Installed", "Theme Promo", name, "", "", true, true);
    }

    // URL-encodes the given string; null gives an empty string
    public static String encodeUrl(final String url) {
    	final String encoded;
    	if (url == null) {
    		encoded = "";
    	} else {
    	    String tempUrl = "";
            try {
                // Form encoding: letters, digits and . - * _ stay as they are, a space becomes
                // '+', and other characters become %XX UTF-8 bytes; for example "a b:c/d" becomes
                // "a+b%3Ac%2Fd".
                tempUrl = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run; if it did, the result would be an empty string after the logged
                // error.
                Logger.e(TAG, "Problem encoding uri: " + url, uee);
            }
            encoded = tempUrl;
    	}
    	return encoded;
    }

	public void reportNotificationActive(final String notification, final boolean active){
		registerEventSimple(APPLICATION_SETTING, active ? SET_NOTIFICATION_ACTIVE : SET_NOTIFICATION_INACTIVE, notification, "", "", "", true, true);
	}

    private void reportPluginClickArray(String ... strings) {
    	// Needs at least three arguments: the first becomes the label, the second the state value
    	// and the third the sum; fewer throws ArrayIndexOutOfBoundsException and extra ones are
    	// ignored.
    	registerEventSimple(PLUGIN_ACTIONS, "Click", strings[0], strings[1], strings[2], "", true, true);
    }

    public void reportBannerClickWithFlags(String title, String action, String url, String target) {
        // Like the other banner events but sent with the tracker flag true, so banner clicks reach
        // the tracker; title and target stay raw.
        registerEvent("Banner Actions", "Click", title, encodeUrl(action), encodeUrl(url), target, true, true, true);
    }

    public void reportBannerImpressionDetails(String title, String action, String url, String target) {
        // Action and url are encoded; the title and target go raw into the label and long value.
        registerEventSimple("Banner Actions", "Impression", title, encodeUrl(action), encodeUrl(url), target, true, true);
    }

    public void reportBannerLoadFailed(String title, String action, String url, String target) {
        registerEventSimple("Banner Actions", "Failed to load", title, encodeUrl(action), encodeUrl(url), target, true, true);
    }

    public void reportBannerDisplayFailed(String title, String action, String url, String target) {
        registerEventSimple("Banner Actions", "Failed to display", title, encodeUrl(action), encodeUrl(url), target, true, true);
    }

    public void reportNoCoupons(String couponName) {
        // The coupon name is the label and the fixed text "No Coupons" goes in the sum slot.
        reportPluginClickArray(couponName, "", "No Coupons");
    }

    public void reportCouponClick(String code, String couponName) {
        // The code is the label and the coupon name the sum.
        reportPluginClickArray(code, "", couponName);
    }

    public void reportCouponShown(String couponId, String couponName) {
    	reportPluginClickArray(couponId, "", couponName);
    }

    public void reportUrlOpened(String url, String label) {
        reportPluginImpressionDetail("In-App Browser actions", "In-App Browser", url, encodeUrl(label));
    }

    public void reportUrlClicked(String url, String target) {
        reportPluginRedirectDetail("In-App Browser actions", "In-App Browser", url, encodeUrl(target));
    }

    public void reportTap(String url, String action, int type) {
        // The numeric type is turned into a hit-test type name by reportClickType.
        reportClickType("In-App Browser actions", "In-App Browser", url, encodeUrl(action), type);
    }

    public void reportPluginNoDataDetail(String pluginName, String adSystem, String adUnit) {
    	// Only the ad unit is encoded; it goes in the sum slot.
    	registerEventSimple(PLUGIN_ACTIONS, "no data", pluginName, adSystem, encodeUrl(adUnit), "", true, true);
    }

    public void reportPluginNoDataWithSource(String id, String pluginName, String source){
        // id becomes the action, pluginName the title and source the target of
        // reportPluginImpressionDetail.
        reportPluginImpressionDetail(PLUGIN_ACTIONS, id, pluginName, source);
    }

    public void reportPreloadContent(String pluginName, String adSystem, String adUnit) {
    	registerEventSimple(PLUGIN_ACTIONS, "Preload content", pluginName, adSystem, encodeUrl(adUnit), "", true, true);
    }

    public void reportPluginRedirect(String action, String title, String target) {
        reportPluginRedirectDetail(PLUGIN_ACTIONS, action, title, encodeUrl(target));
    }

    public void reportPluginClickType(String action, String title, String target, int type) {
        reportClickType(PLUGIN_ACTIONS, action, title, encodeUrl(target), type);
    }

    public void reportPluginImpressionDetail(String category, String action, String title, String target) {
		// Field layout: action as label, title as state value and the encoded target as sum, all
		// under the Impression action.
		registerEventSimple(category, "Impression", action, title, encodeUrl(target), "", true, true);
    }

    private void reportPluginRedirectDetail(String category, String action, String title, String target) {
		// Same layout as reportPluginImpressionDetail with the action "Redirect".
		registerEventSimple(category, "Redirect", action, title, encodeUrl(target), "", true, true);
    }

    /**
     * Maps the int type to a name and reports it as the long value of a Click event.
     */
    private void reportClickType(String category, String action, String title, String target, int type) {
        String clickType;
        // values of the WebView hit test result types
        switch(type) {
            case 2:
                clickType = "PHONE_TYPE";
                break;
            case 3:
                clickType = "GEO_TYPE";
                break;
            case 4:
                clickType = "EMAIL_TYPE";
                break;
            case 5:
                clickType = "IMAGE_TYPE";
                break;
            case 7:
                clickType = "SRC_ANCHOR_TYPE";
                break;
            case 8:
                clickType = "SRC_IMAGE_ANCHOR_TYPE";
                break;
            case 9:
                clickType = "EDIT_TEXT_TYPE";
                break;
            // Any value not listed, such as 0, 1 or 6, becomes "UNKNOWN_TYPE"; for example type 7
            // is sent as "SRC_ANCHOR_TYPE".
            default:
                clickType = "UNKNOWN_TYPE";
        }
        // The target is encoded here; the click type name goes in the long value.
        registerEventSimple(category, "Click", action, title, encodeUrl(target), clickType, true, true);
    }

    public void reportNotificationChange(String pluginName, String typeText, String text, String position) {
        // An info log line is written before the event, with the plugin name and the type text.
        Logger.i(TAG, "GA : updateChnageIcon plugin name = " + pluginName + " action = " + typeText);
        // The type text is the action, so each caller's text makes a separate action under
        // Notifications Action.
        registerEventSimple(NOTIFICATIONS_ACTION, typeText, text, pluginName, position, "", true, true);
    }

    public void reportNotificationIconImpression(String pluginName, String impText) {
        registerEventSimple(NOTIFICATIONS_ACTION, "impression icon", pluginName, impText, "", "", true, true);
    }

    public void reportNotificationAction(String position, String typeText, String text) {
        registerEventSimple(NOTIFICATIONS_ACTION, typeText, position, text, "", "", true, true);
    }

    public void reportNotificationClearBar(String pluginName, String styleText) {
        registerEventSimple(NOTIFICATIONS_ACTION, "Clear bar", pluginName, styleText, "", "", true, true);
    }

    public void reportOverlayImpression(String text, String position, String count) {
        // Only the position is encoded; count goes raw into the sum.
        registerEventSimple(NOTIFICATIONS_ACTION, "impression overlay", text, encodeUrl(position), count, "", true, true);
    }

    public void reportOverlayClick(String text, String position, String pluginName) {
        // Only the plugin name is encoded, into the sum slot.
        registerEventSimple(NOTIFICATIONS_ACTION, "click overlay", text, position, encodeUrl(pluginName), "", true, true);
    }

    public void reportNotificationGroup(String text, String action, String sum) {
        // Reported as a Plugin actions Click through reportPluginClickArray, with text, action and
        // sum in its three slots.
        reportPluginClickArray(text, action, sum);
    }

    public void reportNotificationEvent(String pluginName, String description, String styleText) {
        // Sends the same event shape as reportNotificationEventAlt.
        registerEventSimple(NOTIFICATIONS_ACTION, description, pluginName, styleText, "", "", true, true);
    }

    public void reportNotificationEventAlt(String pluginName, String description, String styleText) {
        registerEventSimple(NOTIFICATIONS_ACTION, description, pluginName, styleText, "", "", true, true);
    }

    public void reportNotificationReceived(String text) {
        // The label is always "ACTIVATE_START"; the text goes in the state value.
        registerEventSimple(NOTIFICATIONS_ACTION, "Receive bar", "ACTIVATE_START", text, "", "", true, true );
    }

    public void reportNotificationCleared(String description) {
        // Same fixed label as reportNotificationReceived, with "Swipe" in the sum slot.
        registerEventSimple(NOTIFICATIONS_ACTION, "Clear bar", "ACTIVATE_START", description, "Swipe", "", true, true );
    }

    public void reportNotificationClicked(String description) {
        registerEventSimple(NOTIFICATIONS_ACTION, "Click bar", "ACTIVATE_START", description, "", "", true, true );
    }

    public void reportPluginEvent(String pluginName, String action, String title, String text) {
        registerEventSimple(PLUGIN_ACTIONS, action, pluginName, text, title, "", true, true);
    }

    public void reportPluginSwipeClear(String pluginName) {
        registerEventSimple(PLUGIN_ACTIONS, "Swipe To Clear", pluginName, "", "", "", true, true);
    }

    public void reportPluginClearAll(String pluginName) {
        registerEventSimple(PLUGIN_ACTIONS, "Clear all", pluginName, "", "", "", true, true);
    }

    public void reportPluginRespond(String pluginName, String position, String action) {
        // Position and action go raw into the state value and sum.
        registerEventSimple(PLUGIN_ACTIONS, "Respond", pluginName, position, action, "", true, true);
    }

    public void reportPluginPosition(String pluginName, int slotIndex) {
        // The slot index is turned into text for the state value.
        registerEventSimple(PLUGIN_ACTIONS, "Position", pluginName, String.valueOf(slotIndex), "", "", true, true);
    }


    /**
     * GiftAction is an enum describing the types of events related to gifts
     */
    public enum GiftAction {
        /**
         * Each constant carries the text that reportGiftAction sends as the event action.
         */
        DISPLAY_INACTIVE("Display of inactive gift"),
        DELETE_INACTIVE("Deletion of inactive gift"),
        DISPLAY_ACTIVE("Display of active gift"),
        DELETE_ACTIVE("Deletion of active gift"),
        CLICK_ACTIVE("Click on active gift"),
        CLICK_OPENED("Click on opened gift"),
        ;

        private String mAction;

        private GiftAction(String action) {
            mAction = action;
        }

        @Override
        public String toString() {
            // Returns the stored text, so reportGiftAction depends on toString rather than the
            // constant's name.
            return mAction;
        }
    }

    public void reportGiftAction(String giftType, GiftAction action) {
        final String category = "Treasurebox actions";
        final String label = "";
        // Example: CLICK_ACTIVE gives the action "Click on active gift" with giftType as the label
        // and the state value empty.
        registerEventSimple(category, action.toString(), giftType, label, "", "", true, true);
    }

    public void reportNextArticleClick(String url, String pluginName, String category) {
        // The url is the label and the encoded plugin name the sum; "Next Article" in the long
        // value marks the event.
        registerEventSimple("Banner Actions", "Click", url, category, encodeUrl(pluginName), "Next Article", true, true);
    }

    public void reportPluginImpressionNullable(String id, String pluginName, String source){
        if (source != null){
            // Only a non-null source is encoded; a null source is passed on, and StringBuilder
            // prints it as "null" in the log line.
            source = encodeUrl(source);
        }
        registerEventSimple(PLUGIN_ACTIONS, "Impression", id, pluginName, source, "", true, true);
    }

    public void reportNextArticleImpression(String url, String pluginName) {
        registerEventSimple("Banner Actions", "Impression", url, pluginName, "", "Next Article", true, true);
    }

    public void reportSettingChange(String route, String source, String from,
                                    String to, String extra) {
        // from must be non-null, because equals is called on it, and to must be non-null for
        // replaceAll below.
        if (from.equals(to)) {
            // don't report if no changes made
            return;
        }
        // Underscores in both values become spaces, for example "DARK_MODE" is recorded as "DARK
        // MODE".
        registerEventSimple(APPLICATION_SETTING, route, source, from.replaceAll("_", " "), to.replaceAll("_", " "), extra, true, true);
    }

    public void reportAndroidNotificationSettings() {
        registerEventSimple(APPLICATION_SETTING, "Configure Apps Notifications", "Android Notification Settings", "", "", "", true, true);
    }

    public interface StartupCallback {
        void onCompleted();
    }

    public void reportPluginOpenedWithSource(String pluginName, String source) {
        // Same Open action as reportPluginOpened, with the tracker flag true and source in the
        // state value.
        registerEvent(PLUGIN_ACTIONS, "Open", pluginName, source, "", "", true, true, true);
    }

    public void reportSearchSlide(String url) {
        registerEventSimple("Slide settings", "Search", url, "", "", "", true, true);
    }

    public void reportOpenSearch(String openText) {
        registerEventSimple(UNLOCK_ACTIONS, "Open Search", openText, "", "", "", true, true);
    }

    public void reportPluginTyping(String pluginName, String position, String url) {
        registerEventSimple(PLUGIN_ACTIONS, "Typing", pluginName, position, url, "", true, true);
    }

	public void reportPluginSearch(String pluginName, String text, String position, String url) {
        registerEventSimple(PLUGIN_ACTIONS, "Search", pluginName, text, position, url, true, true);
    }

	public void reportApplicationSetting(String text, String title, String src, String dest) {
        registerEventSimple(APPLICATION_SETTING, text, title, src, dest, "", true, true);
    }

    public void reportLanguageChange(String exampleLang, String currentLang) {
        registerEventSimple(APPLICATION_SETTING, CHANGE_LANGUAGE, "", exampleLang, currentLang, "", true, true);
    }

	public void reportPermission(String permission, boolean allow, boolean isFirstTime, String text) {
        // The choice becomes the action and first-time use is written as "1" or "0".
        registerEventSimple(APPLICATION_SETTING, allow ? "Allow permission" : "Deny permission", permission, isFirstTime ? "1" : "0", text, "", true, true);
    }

	public void reportConnectionDate() {
        registerEventSimple(APPLICATION_SETTING, "connection_date", "", "", "", "", true, false);
	}

	public void sendTutorialEvent(String text) {

        registerEventSimple("Tutorial actions", "Click", text, "", "", "", true, false);
	}

	public void reportContentBites(String text, String enabled) {
        registerEventSimple(APPLICATION_SETTING, "Content bites setting", text, enabled, "", "", true, false);
	}

	public void reportSettingValue(String name, String value) {
        registerEventSimple(APPLICATION_SETTING, name, value, "", "", "", true, false);
	}

	public void reportStartDialogDisabled(String label, String errorCode, String errorString) {
        registerEventSimple(APPLICATION_SETTING, "Disable Start Dialog", label, errorCode, errorString, "", true, false);
	}

	public void reportPluginMenu(String pluginName) {
		registerEventSimple(PLUGIN_ACTIONS, "menu", pluginName, "", "", "", true, false);
	}

	public void reportPluginMenuClick(String pluginName, String menu) {
		registerEventSimple(PLUGIN_ACTIONS, "click", pluginName, menu, "", "Menu", true, false);
	}

	public void reportPluginImpressionContent(String pluginName, String content, int position) {
		registerEventSimple(PLUGIN_ACTIONS, "Impression", pluginName, content, String.valueOf(position), "Content", true, false);
	}

	public void reportSearchFinished(String pluginName, String searchText, boolean order) {
        registerEventSimple(PLUGIN_ACTIONS, "Search Finished", pluginName, searchText, Boolean.toString(order), "", true, true);
	}

	public void reportSmartRateUs(String position, String text, String time, String text2) {
        // String.valueOf turns a null text into "null"; the other fields are passed raw.
        registerEventSimple(APPLICATION_SETTING, "Smart Rate Us", position, String.valueOf(text), time, text2, true, true);
	}

	public void reportStarterMenuClick(String pluginName, String menu, String sourceApp) {
        // The label is always the starter gallery plugin's class name; pluginName goes in the
        // state value.
        registerEventSimple(PLUGIN_ACTIONS, "Menu Click", "com.evririo.lockscreen.plugins.startergallery.StarterGalleryPlugin", pluginName, menu, sourceApp, true, true);
	}

	public void reportStarterEnabled(String pluginName, String enabled, boolean isNewApp, String isFirstTime) {
        // The action is chosen by isNewApp, while the enabled text is sent separately in the sum
        // field.
        registerEventSimple(PLUGIN_ACTIONS, isNewApp ? "Enable" : "Disable", "com.evririo.lockscreen.plugins.startergallery.StarterGalleryPlugin",
                pluginName, enabled, isFirstTime, true, true);
	}

	public void reportStarterSearch(String pluginName, String searchText) {
        registerEventSimple(PLUGIN_ACTIONS, "Search", "com.evririo.lockscreen.plugins.startergallery.StarterGalleryPlugin", pluginName, "Search", searchText, true, true);
	}

	public void reportStarterStart(String pluginName) {
        // Uses the Search action with "Start" in the sum, so it is told apart from
        // reportStarterSearch only by that field.
        registerEventSimple(PLUGIN_ACTIONS, "Search", "com.evririo.lockscreen.plugins.startergallery.StarterGalleryPlugin", "", "Start", pluginName, true, true);
	}

	public void reportStarterImpression(String pluginName, String impression) {
        registerEventSimple(PLUGIN_ACTIONS, "Impression", "com.evririo.lockscreen.plugins.startergallery.StarterGalleryPlugin", pluginName, "",
                impression, true, true);
	}

	public void reportMobitechFallback(String opt) {
        registerEventSimple("Mobitech actions", "fall_back", opt, "", "", "", true, true);
	}

    public void reportMagazineShortcut(boolean status) {
        registerEventSimple(APPLICATION_SETTING, "Magazine shortcut settings changed", status ? "Enabled" : "Disabled", "", "", "", true, true);
    }

    synchronized public void reportMusicWidget() {
        registerEventSimple("Date/Time Widgets", "Music Player Widget", "Appearance", "", "", "", true, true);
    }

    /**
     * e must be non-null. Walks to the innermost cause and cuts its string form to the first 300
     * characters without encoding; a 450-character string keeps only its first 300.
     */
    public static String getTrimmedExceptionMessage(Exception e) {
        Throwable cause = e;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        String message = String.valueOf(cause);
        return message.substring(0, Math.min(300, message.length()));
    }

    /**
     * Callbacks that feed SDK notification events into this class; the anonymous sdkListener field
     * is the implementation shown.
     */
    public static interface SdkNotificationListener {

        void onClick(String sdk, String subpluginId, int acceptedImps, int acceptedPer, String state, PriorityInfo session,
                     int typeImps, int maxImpPerSession);

        void onRetrievalError(String sdk, String dataSource, String displayType, String url, @Nullable Throwable error);

        void onNotificationsUpdated(int notificationsSubscribed, int notificationsForecasted, int notificationsPlanned);

        void onClear(String sdk, String subpluginId, int acceptedImps, int acceptedPer, String state, PriorityInfo session,
                     int typeImps, int maxImpPerSession);

        void onImpression(String sdk, String subpluginId, int acceptedImps, int acceptedPer, String state,
                          PriorityInfo session, int typeImps, int maxImpPerSession);

        void onDisplayError(String sdk, String subpluginId, String state, String reason);
    }

    /**
     * A value holder serialized to JSON for the sum field of SDK notification events.
     */
    static class NotificationsStatisticsFormat implements KeepClass {
        /**
         * A single Gson is shared by all instances; Gson objects can be used from several threads.
         */
        private final static Gson GSON = new Gson();
        // short field names are the keys of the serialized JSON
        private final int z;
        private final int zl;
        private final int x;
        private final int xl;
        private final int d;
        private final int dl;
        private final int o;
        private final int mpw;

        public NotificationsStatisticsFormat(int currentImpressionsCounter, int maxImpressions,
                                             int currentNotificationsCounter, int maxNotifications, int priority, int totalEligible,
                                             int isScreenOn, int mpw) {
            // The field names are the JSON keys, so renaming a field changes the recorded data.
            this.z = currentImpressionsCounter;
            this.zl = maxImpressions;
            this.x = currentNotificationsCounter;
            this.xl = maxNotifications;
            this.d = priority;
            this.dl = totalEligible;
            this.o = isScreenOn;
            this.mpw = mpw;
        }

        @Override
        public String toString() {
            // Gson writes every non-static field, for example
            // {"z":2,"zl":5,"x":1,"xl":3,"d":1,"dl":4,"o":0,"mpw":2}; the static GSON field is
            // left out.
            return GSON.toJson(this);
        }
    }

    /**
     * Reporters for the about and feedback part of the settings; the private constructor means
     * only GA creates them.
     */
    public class ApplicationSettingsReporter {
        public void reportBugClick() {
            // Report bug and Suggest new Feature carry no label or values.
            registerEventSimple(APPLICATION_SETTING, "Report bug", "", "", "", "", true, true);
        }

        public void reportFeatureSuggestionClick() {
            registerEventSimple(APPLICATION_SETTING, "Suggest new Feature", "", "", "", "", true, true);
        }

        public void reportCopyrightClick() {
            registerEventSimple(APPLICATION_SETTING, "copyright", "", "", "", "", true, false);
        }

        public void reportContactUsClick() {
            registerEventSimple(APPLICATION_SETTING, "Contact us", "", "", "", "", true, false);
        }

        private ApplicationSettingsReporter() {}
    }

    public class VersionUpgradeReporter {
        public void reportUpgrade(final String currentVersion, final String newVersion,
                                    final String result, final boolean handleTaps) {
            // Versions are joined as "1.2 > 1.3" in the state value and handleTaps becomes "true"
            // or "false".
            registerEventSimple(APPLICATION_SETTING, "upgrading", "Version Upgrade",
                    currentVersion + " > " + newVersion, result, String.valueOf(handleTaps), true, true);
        }

        public void reportUpgradeDownload(final String currentVersion, final String newVersion,
                                          final URL url, final String target) {
            // String.valueOf turns a null URL into "null", and every colon is replaced by an
            // underscore, so "a:b" is recorded as "a_b".
            registerEventSimple(APPLICATION_SETTING, "Upgrade download APK", "Version Upgrade",
                    currentVersion + " > " + newVersion, String.valueOf(url).replace(":", "_"), target, true, false);
        }

        public void reportUpgradeInstall(final String currentVersion, final String newVersion,
                                         final String result) {
            registerEventSimple(APPLICATION_SETTING, "Upgrade install", "Version Upgrade",
                    currentVersion + " > " + newVersion, result, "", true, false);
        }

        public void reportUpgradeFailed(final String currentVersion, final String newVersion,
                                        final String source) {
            // Only the source is encoded, into the sum field.
            registerEventSimple(APPLICATION_SETTING, "Upgrade failed", "Version Upgrade",
                    currentVersion + " > " + newVersion, encodeUrl(source), "", true, false);
        }
    }

    /**
     * Each method reports a security event with the current and secondary methods turned into
     * names by getMethodName.
     */
    public class SecuritySettingsReporter {
        public void reportSecurityOn(final String newSecurityMethod, final int security, final int secondary) {
            registerEventSimple("setting", "on", "security", getMethodName(security), newSecurityMethod, getMethodName(secondary), true, false);
        }

        public void reportSecurityOff(final String previousSecurityMethod, final int security, final int secondary) {
            registerEventSimple("setting", "off", "security", getMethodName(security), previousSecurityMethod, getMethodName(secondary), true, false);
        }

        public void reportEmergencyCall(final String called, final int security, final int secondary) {
            registerEventSimple("setting", "emergency call", "security", getMethodName(security), called, getMethodName(secondary), true, false);
        }

        public void reportForgotPassword(final String type, final int security, final int secondary) {
            registerEventSimple("setting", "forgot password", "security", getMethodName(security), type, getMethodName(secondary), true, false);
        }

        public void reportPasswordResetFailed(final String reason, final int security, final String resource) {
            // The long value here is the resource text, not a secondary method name.
            registerEventSimple("setting", "password reset failed", "security", getMethodName(security), reason, resource, true, false);
        }

        public void reportSecuritySelectOpened(final String pressed, final int security, final int secondary) {
            registerEventSimple("Slide settings", "open", "security", getMethodName(security), pressed, getMethodName(secondary), true, false);
        }

        public void reportUnlockFailure(String source, int security, int secondary) {
            registerEventSimple("setting", "failed unlock attempt", "security", getMethodName(security), source, getMethodName(secondary), true, false);
        }

        public void reportPasswordReset(boolean result, String source, int security, int secondary) {
            registerEventSimple("setting", result ? "success" : "failure", "security", getMethodName(security), source, getMethodName(secondary), true, false);
        }

        public void reportSecurityTypeChanged(final String source, final int security, final int secondary) {
            registerEventSimple("setting", "type changed", "security", getMethodName(security), source, getMethodName(secondary), true, false);
        }

        public void reportSecurityChange(final String source, final int security, final int secondary) {
            registerEventSimple("setting", "security set", "security", getMethodName(security), source, getMethodName(secondary), true, false);
        }

        public void reportLockout(final String account, final int security, final int secondary) {
            registerEventSimple("setting", "lockout", "security", getMethodName(security), account, getMethodName(secondary), true, false);
        }

        private String getMethodName(int methodId) {
            // Only 0 to 3 have names; any other id, for example 7 or -1, is reported as "unknown".
            // Example: 2 gives "pattern".
            switch (methodId) {
                case 0:
                    return "swipe";
                case 1:
                    return "pin";
                case 2:
                    return "pattern";
                case 3:
                    return "fingerprint";
                default:
                    return "unknown";
            }
        }
    }

    /**
     * Lets plugin settings report free-form events; only the url is encoded.
     */
    public class PluginSettingsReporter {
        public void reportPluginEvent(final String action, final String title, final String label,
                                       final String url, final String value) {
            registerEventSimple(PLUGIN_ACTIONS, action, title, label, encodeUrl(url), value, true, false);
        }
    }

    /**
     * Builds and reports a lockscreen action event.
     */
    public class LockscreenEventBuilder {
        /**
         * Defaults that are used if a setter is never called; the event name starts as "Screen
         * Turned ON" and every parameter as an empty string.
         */
        private String mEventName = "Screen Turned ON";
        private String mFirstParam = "";
        private String mSecondParam = "";
        private String mThirdParam = "";
        private String mFourthParam = "";

        /**
         * Private, so builders come only from createLockscreenEventBuilder.
         */
        private LockscreenEventBuilder() {}

        public void setEventName(Object eventName) {
            // String.valueOf takes any object through toString and turns null into "null"; the
            // same holds for each parameter setter.
            mEventName = String.valueOf(eventName);
        }

        public void setFirstParam(Object firstParam) {
            mFirstParam = String.valueOf(firstParam);
        }

        public void setSecondParam(Object secondParam) {
            mSecondParam = String.valueOf(secondParam);
        }

        public void setThirdParam(Object thirdParam) {
            mThirdParam = String.valueOf(thirdParam);
        }

        public void setFourthParam(Object fourthParam) {
            mFourthParam = String.valueOf(fourthParam);
        }

        public void report() {
            // The four parameters are encoded but the event name is not. Each call sends the
            // current values and leaves them set, so report can be called again.
            registerEvent("Lockscreen actions", mEventName, encodeUrl(mFirstParam), encodeUrl(mSecondParam),
                    encodeUrl(mThirdParam), encodeUrl(mFourthParam), true, false, false);
        }
    }

    public LockscreenEventBuilder createLockscreenEventBuilder() {
        // Each call returns a new builder, so concurrent callers do not share parameter values.
        return new LockscreenEventBuilder();
    }
}
