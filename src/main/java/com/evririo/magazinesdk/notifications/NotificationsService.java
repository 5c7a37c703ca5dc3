/*
 * A long-lived started service that owns the notification scheduler, the floating shortcut and the
 * interstitial manager, and routes work to them. Callers use the static helpers, which write a
 * preference and then send an action intent. onStartCommand dispatches each action to the
 * scheduler or the shortcut, while a runtime receiver turns screen, unlock, client-event and
 * permission-dialog broadcasts into triggers. onCreate must run first, because it builds the
 * collaborators, registers the single static lifecycle tracker and points that tracker at them.
 * Notification actions carry a transport parcel nested inside a bundle; putTransportExtras writes
 * it and getTransport reads it back.
 */
package com.evririo.magazinesdk.notifications;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.evririo.magazinesdk.KeepAliveActivity;
import com.evririo.magazinesdk.MagazineResources;
import com.evririo.magazinesdk.config.ShortcutConfig;
import com.evririo.magazinesdk.interstitials.InterstitialEntry;
import com.evririo.magazinesdk.interstitials.InterstitialManager;
import com.evririo.magazinesdk.reporting.ReportingManager;
import com.evririo.magazinesdk.storage.ShortcutPrefs;
import com.evririo.magazinesdk.utils.Logger;
import com.evririo.magazinesdk.utils.NotificationImageLoader;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class NotificationsService extends Service {
    private static final String TAG = "MzSdk:NoticeService";

    public static final String ACTION_SET_NOTIFICATIONS_ENABLED = "com.evririo.magazinesdk.notification.service.ACTION_SET_NOTIFICATIONS_ENABLED";
    public static final String ACTION_OPEN_NOTIFICATION = "com.evririo.magazinesdk.notification.service.ACTION_OPEN_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.evririo.magazinesdk.notification.service.ACTION_NOTIFICATION_DISMISSED";
    public static final String ACTION_SNOOZE_NOTIFICATION = "com.evririo.magazinesdk.notification.service.ACTION_SNOOZE_NOTIFICATION";
    public static final String ACTION_SHOW_SNOOZED_NOTIFICATION = "com.evririo.magazinesdk.notification.service.ACTION_SHOW_SNOOZED_NOTIFICATION";
    public static final String ACTION_SHARE_NOTIFICATION = "com.evririo.magazinesdk.notification.service.ACTION_SHARE_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_TIMER_TRIGGER = "com.evririo.magazinesdk.notification.service.ACTION_NOTIFICATION_TIMER_TRIGGER";
    public static final String ACTION_NOTIFICATION_TIMER_DISMISS = "com.evririo.magazinesdk.notification.service.ACTION_NOTIFICATION_TIMER_DISMISS";
    public static final String ACTION_SET_SHORTCUT_ENABLED = "com.evririo.magazinesdk.notification.service.ACTION_SET_SHORTCUT_ENABLED";
    public static final String ACTION_REFRESH_SHORTCUT_STATE = "com.evririo.magazinesdk.notification.service.ACTION_REFRESH_SHORTCUT_STATE";
    public static final String ACTION_CONNECTION_ESTABLISHED = "com.evririo.magazinesdk.notification.service.ACTION_CONNECTION_ESTABLISHED";

    public static final String EXTRA_NOTIFICATIONS_ENABLED_STATE = "com.evririo.magazinesdk.notification.service.EXTRA_NOTIFICATIONS_ENABLED_STATE";
    public static final String EXTRA_NOTIFICATION_BUNDLE = "com.evririo.magazinesdk.notification.service.EXTRA_NOTIFICATION_BUNDLE";
    public static final String EXTRA_NOTIFICATION_TRANSPORT = "com.evririo.magazinesdk.notification.service.EXTRA_NOTIFICATION_TRANSPORT";
    public static final String EXTRA_SNOOZED_NOTIFICATION = "com.evririo.magazinesdk.notification.service.EXTRA_SNOOZED_NOTIFICATION";
    public static final String EXTRA_SHORTCUT_ENABLED_STATE = "com.evririo.magazinesdk.notification.service.EXTRA_SHORTCUT_ENABLED_STATE";

    private AlarmManager alarmManager;

    private BroadcastReceiver screenReceiver;
    /**
     * Created only when the start-host feature flag resource is on; it stays null otherwise, and
     * onDestroy checks for that before unregistering.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener godModeListener;

    NotificationScheduler notificationScheduler;
    ShortcutManager shortcutController;

    /**
     * The screen-off branch of the receiver launches the keep-alive activity only when this
     * resource flag, keepAliveAllowed and userPresentTracking are all true.
     */
    private boolean keepAliveEnabled = false;
    /**
     * Kept in sync with the stored start-host state by StartHostPrefsListener; it is true whenever
     * the feature flag is off.
     */
    private boolean keepAliveAllowed = false;

    /**
     * Static so that the static showInterstitial and requestInterstitial can reach the running
     * service's manager; it is null before onCreate and after onDestroy, and both helpers then
     * return false.
     */
    private static InterstitialManager interstitialManager;
    /**
     * Static and created once per process, so that later service creations do not register the
     * callbacks a second time; it outlives onDestroy and is pointed at the new collaborators on
     * the next onCreate.
     */
    private static ActivityLifecycleTracker lifecycleTracker;
    /**
     * Caches the state last applied to the UserPresentTracker component; it starts as false, so
     * the first update enables the component if it is needed.
     */
    private boolean userPresentTracking;

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "Notification service created");

        alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));

        SharedPreferences prefs = getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_CUSTOMIZATION_CONFIG_DATA_STORAGE", Context.MODE_PRIVATE);
        // The stored value is in minutes and is converted to milliseconds, with the resource
        // integer as the default; for example, a stored 5 gives 300000 ms.
        long rdm = prefs.getLong(
                "sdk_notice_service_recovery_interval_key",
                getResources().getInteger(MagazineResources.IntegerRes.mz_sdk_ns_recovery_delay)
        ) * DateUtils.MINUTE_IN_MILLIS;
        // Clamps the interval to at least one minute, so a stored 0 or a negative value becomes
        // 60000 ms.
        recoveryIntervalMs = rdm < DateUtils.MINUTE_IN_MILLIS? DateUtils.MINUTE_IN_MILLIS : rdm;

        if (lifecycleTracker == null) {
            lifecycleTracker = new ActivityLifecycleTracker();
            final Application app = getApplication();
            app.registerActivityLifecycleCallbacks(lifecycleTracker);
        }

        screenReceiver = new ScreenReceiver();

        notificationScheduler = new NotificationScheduler(getApplicationContext());
        shortcutController = new ShortcutManager(getApplicationContext());
        // Seeds suppression from the tracker's current flag, which covers the case where the
        // service starts while an app activity is already resumed.
        shortcutController.setSuppressed(lifecycleTracker.inForeground);

        // Replaces any static instance left by an earlier service creation.
        interstitialManager = new InterstitialManager(getApplication());
        lifecycleTracker.shortcutManagerRef = new WeakReference<ShortcutManager>(shortcutController);
        lifecycleTracker.interstitialRef = new WeakReference<InterstitialManager>(interstitialManager);

        final IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction("com.evririo.magazinesdk.notifications.CLIENT_EVENT");
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // The package installer's permission-dialog broadcast lets the shortcut hide while that
        // dialog is visible.
        screenFilter.addAction("com.android.packageinstaller.permission.ui.ACTION_PERMISSION_DIALOG_VISIBILITY_CHANGED");

        registerReceiver(screenReceiver, screenFilter);

        // Must run after the scheduler and the shortcut are built, because it reads the enabled
        // state of both.
        updateUserPresentTracker();

        keepAliveEnabled = getResources().getBoolean(MagazineResources.BoolRes.mz_sdk_keep_alive_activity_enabled);
        if (getResources().getBoolean(MagazineResources.BoolRes.mz_sdk_start_god_mode_enabled)) {
            // Keep-alive is allowed unless the stored start-host state equals "Enable", ignoring
            // case; the listener registered next keeps the value current.
            keepAliveAllowed = !"Enable".equalsIgnoreCase(ShortcutPrefs.getStartHostState(this));
            godModeListener = new StartHostPrefsListener();
            getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(godModeListener);
        } else {
            keepAliveAllowed = true;
        }
        Logger.debug(TAG, "KeepActivityAliveAllowed initial value: " + keepAliveAllowed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the overlay view and clears the static manager so that static ad calls return
        // false. The tracker's weak references still point at these objects until the next
        // onCreate replaces them.
        shortcutController.removeShortcutView();
        interstitialManager = null;
        unregisterReceiver(screenReceiver);

        if(godModeListener != null) {
            getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(godModeListener);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent, which START_STICKY restarts can deliver, or an intent without an action
        // does nothing except return START_STICKY.
        if (intent != null && intent.getAction() != null) switch (intent.getAction()) {
            case ACTION_SET_NOTIFICATIONS_ENABLED: {
                final NotificationScheduler scheduler = notificationScheduler;
                // The new state comes from the stored preference, not from the intent extra.
                // Scheduling work happens only when that state flips, so repeated calls with the
                // same value change no alarms.
                final boolean wasEnabled = scheduler.enabled;
                scheduler.enabled = ShortcutPrefs.areNotificationsEnabled(scheduler.context);
                if (wasEnabled != scheduler.enabled) {
                    if (scheduler.enabled) {
                        // earliest trigger time of the timer notifications, -1 if there is none
                        final Calendar now = Calendar.getInstance();
                        // For example, with timer notifications due in 10 and 3 minutes, the
                        // 3-minute time wins; with no timer notifications, -1 is passed to
                        // scheduleTrigger.
                        long nextTriggerTime = -1L;
                        for (MagazineNotification notification : scheduler.activeNotifications.values()) {
                            if (notification.trigger == MagazineNotification.Trigger.TIMER) {
                                final long triggerTime = notification.computeNearestTime(now);
                                if (nextTriggerTime == -1L || triggerTime < nextTriggerTime) {
                                    nextTriggerTime = triggerTime;
                                }
                            }
                        }
                        scheduler.scheduleTrigger(nextTriggerTime);
                    } else {
                        // Disabling cancels both the pending snooze alarm and the timer alarm.
                        // PendingIntent matching ignores extras, so intents built with only the
                        // action and component match the ones that were scheduled.
                        final Intent snoozedIntent = new Intent(scheduler.context, NotificationsService.class)
                                .setAction(ACTION_SHOW_SNOOZED_NOTIFICATION);
                        final PendingIntent snoozedPendingIntent = PendingIntent.getService(scheduler.context, 0, snoozedIntent, 0);
                        scheduler.alarmManager.cancel(snoozedPendingIntent);
                        final Intent timerIntent = new Intent(scheduler.context, NotificationsService.class)
                                .setAction(ACTION_NOTIFICATION_TIMER_TRIGGER);
                        final PendingIntent timerPendingIntent = PendingIntent.getService(scheduler.context, 0, timerIntent, 0);
                        scheduler.alarmManager.cancel(timerPendingIntent);
                    }
                }
                Logger.info(TAG, "Notifications enabled state changed");
                // Re-evaluated after every enable request, because the tracker decision depends on
                // scheduler.enabled.
                updateUserPresentTracker();
                break;
            }
            case ACTION_OPEN_NOTIFICATION: {
                final NotificationScheduler scheduler = notificationScheduler;
                final NotificationDataTransport transport = getTransport(intent);
                if (transport != null) {
                    final Intent clickIntent = new Intent("com.evririo.magazinesdk.notifications.ACTION_MAGAZINE_NOTIFICATION_CLICKED");
                    clickIntent.putExtra("com.evririo.magazinesdk.notifications.EXTRA_MAGAZINE_NOTIFICATION_URI", transport.contentUri);
                    clickIntent.setPackage(scheduler.context.getPackageName());
                    // If the host app has a receiver for the click action in its own package, it
                    // handles the click; otherwise the SDK's reader activity opens the content
                    // URI.
                    final List<ResolveInfo> receivers = scheduler.packageManager.queryBroadcastReceivers(clickIntent, 0);
                    if (receivers != null && receivers.size() > 0) {
                        scheduler.context.sendBroadcast(clickIntent);
                    } else {
                        final Intent readerIntent = NotificationReaderActivity.getIntent(scheduler.context, transport.contentUri,
                                transport.readerParams);
                        scheduler.context.startActivity(readerIntent);
                    }
                    // The click is reported whichever path opened the content.
                    ReportingManager.startEvent(scheduler.context, "notificationClick")
                            .put("notification_id", transport.notificationId).put("notification_name", transport.notificationName)
                            .put("template", transport.template.name()).send();
                }
                break;
            }
            case ACTION_NOTIFICATION_DISMISSED: {
                final NotificationScheduler scheduler = notificationScheduler;
                final NotificationDataTransport transport = getTransport(intent);
                if (transport != null) {
                    // The system has already removed a dismissed notification, so only the
                    // scheduler's record needs updating.
                    scheduler.onNotificationClosed(transport.tag, transport.systemId);
                    ReportingManager.startEvent(scheduler.context, "notificationDismissed")
                            .put("notification_id", transport.notificationId).put("notification_name", transport.notificationName)
                            .put("template", transport.template.name()).send();
                }
                break;
            }
            case ACTION_SNOOZE_NOTIFICATION: {
                final NotificationScheduler scheduler = notificationScheduler;
                final NotificationDataTransport transport = getTransport(intent);
                // Read before the transport check and may be null.
                final Notification snoozedNotification = (Notification) intent.getParcelableExtra(EXTRA_SNOOZED_NOTIFICATION);
                if (transport != null) {
                    // Uses the elapsedRealtime base to match ELAPSED_REALTIME_WAKEUP, so time
                    // spent in sleep counts and the device wakes; for example, a snoozeDelay of
                    // 900000 fires 15 minutes later.
                    final long triggerAt = SystemClock.elapsedRealtime() + transport.snoozeDelay;
                    final Intent showIntent = new Intent(scheduler.context, NotificationsService.class)
                            .setAction(ACTION_SHOW_SNOOZED_NOTIFICATION);
                    putTransportExtras(transport, showIntent);
                    showIntent.putExtra(EXTRA_SNOOZED_NOTIFICATION, snoozedNotification);
                    // Request code 0, as the cancel in ACTION_SET_NOTIFICATIONS_ENABLED builds it, so
                    // that disabling drops the pending snooze; the latest snooze's extras apply.
                    final PendingIntent pendingIntent = PendingIntent.getService(scheduler.context,
                            0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // From API 19, set is treated as inexact, so the snooze may fire somewhat
                    // late.
                    scheduler.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
                    // The scheduler is told the notification closed, then the still-posted system
                    // notification is removed, since snoozing comes from an action on it.
                    scheduler.onNotificationClosed(transport.tag, transport.systemId);
                    scheduler.notificationManager.cancel(transport.tag, transport.systemId);
                    ReportingManager.startEvent(scheduler.context, "notificationSnooze")
                            .put("notification_id", transport.notificationId).put("notification_name", transport.notificationName)
                            .put("template", transport.template.name()).send();
                }
                break;
            }
            case ACTION_SHOW_SNOOZED_NOTIFICATION: {
                final NotificationScheduler scheduler = notificationScheduler;
                final NotificationDataTransport transport = getTransport(intent);
                final Notification snoozedNotification = (Notification) intent.getParcelableExtra(EXTRA_SNOOZED_NOTIFICATION);
                // The snoozed notification is shown only if notifications are still enabled when
                // the alarm fires.
                if (transport != null && scheduler.enabled) {
                    // Prepares the same Notification object that was parcelled at snooze time,
                    // then reposts it under its original tag and id.
                    NotificationBuilder.prepareSnoozedNotification(scheduler.context, transport, snoozedNotification);
                    scheduler.notificationManager.notify(transport.tag, transport.systemId, snoozedNotification);
                    scheduler.onNotificationShown(transport);
                    ReportingManager.startEvent(scheduler.context, "notificationImpression")
                            .put("notification_id", transport.notificationId).put("notification_name", transport.notificationName)
                            .put("template", transport.template.name()).put("snoozed", Boolean.TRUE.toString()).send();
                }
                break;
            }
            case ACTION_SHARE_NOTIFICATION: {
                final NotificationScheduler scheduler = notificationScheduler;
                final NotificationDataTransport transport = getTransport(intent);
                if (transport != null) {
                    scheduler.onNotificationClosed(transport.tag, transport.systemId);
                    scheduler.notificationManager.cancel(transport.tag, transport.systemId);
                    final Intent readerIntent = NotificationReaderActivity.getIntent(scheduler.context, transport.shareUri,
                            transport.readerParams);
                    scheduler.context.startActivity(readerIntent);
                    // Closes the notification shade so that the reader activity opened above is
                    // visible.
                    final Intent closeDialogsIntent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                    scheduler.context.sendBroadcast(closeDialogsIntent);
                    ReportingManager.startEvent(scheduler.context, "notificationShare")
                            .put("notification_id", transport.notificationId).put("notification_name", transport.notificationName)
                            .put("template", transport.template.name()).send();
                }
                break;
            }
            case ACTION_NOTIFICATION_TIMER_TRIGGER:
                // The alarm set by scheduleTrigger arrives here.
                notificationScheduler.onTrigger(MagazineNotification.Trigger.TIMER);
                break;
            case ACTION_NOTIFICATION_TIMER_DISMISS: {
                final NotificationScheduler scheduler = notificationScheduler;
                final NotificationDataTransport transport = getTransport(intent);
                if (transport != null) {
                    // Unlike a dismissal, this cancels only the system notification and does not
                    // notify the scheduler.
                    scheduler.notificationManager.cancel(transport.tag, transport.systemId);
                }
                break;
            }
            case ACTION_CONNECTION_ESTABLISHED:
                notificationScheduler.onConnectionEstablished();
                break;
            case ACTION_SET_SHORTCUT_ENABLED:
            // Both actions reload the config and the stored preference, ignoring any extra. The
            // shortcut is enabled only if the user preference and the config's availability are
            // both true; when it is not, the view is removed and dropped.
            case ACTION_REFRESH_SHORTCUT_STATE: {
                final ShortcutManager shortcut = shortcutController;
                shortcut.mSettings = ShortcutConfig.load(shortcut.mContext);
                shortcut.mEnabled = ShortcutPrefs.isShortcutEnabled(shortcut.mContext) && shortcut.mSettings.shortcutAvailable;
                if (!shortcut.mEnabled) {
                    shortcut.removeShortcutView();
                    shortcut.mShortcutView = null;
                }
                Logger.info(TAG, "Shortcut enabled state changed");
                updateUserPresentTracker();
                break;
            }
            default:
                break;
        }
        return START_STICKY;
    }

    /**
     * Returns null when the bundle extra or the parcel inside it is missing, and each caller then
     * skips its work.
     */
    private static NotificationDataTransport getTransport(final Intent intent) {
        final Bundle transportBundle = intent.getBundleExtra(NotificationsService.EXTRA_NOTIFICATION_BUNDLE);
        NotificationDataTransport transport = null;
        if (transportBundle != null) {
            transport = transportBundle.getParcelable(NotificationsService.EXTRA_NOTIFICATION_TRANSPORT);
        }
        return transport;
    }

    /**
     * The counterpart of getTransport, and package-private so that other classes can build action
     * intents in the same nested layout.
     */
    static void putTransportExtras(final NotificationDataTransport transport, final Intent actionIntent) {
        final Bundle transportBundle = new Bundle();
        transportBundle.putParcelable(NotificationsService.EXTRA_NOTIFICATION_TRANSPORT, transport);
        actionIntent.putExtra(NotificationsService.EXTRA_NOTIFICATION_BUNDLE, transportBundle);
    }

    /**
     * Set in onCreate from preferences and never less than one minute.
     */
    private long recoveryIntervalMs;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a visible, enabled shortcut is repositioned. After rotation the screen size is
        // re-read and the stored position is converted to pixels against the new size.
        if(shortcutController.mEnabled && shortcutController.mShortcutView != null) {
            shortcutController.mWindowManager.getDefaultDisplay().getSize(shortcutController.mScreenSize);
            shortcutController.toPixels(ShortcutPrefs.getShortcutPosition(shortcutController.mContext), shortcutController.mPosition);
            shortcutController.updateViewPosition();
        }
    }

    private void updateUserPresentTracker() {
        // The tracker is needed while the shortcut is enabled, or while notifications are enabled
        // and god mode is off.
        boolean needStarted = shortcutController.mEnabled || (notificationScheduler.enabled && !notificationScheduler.isGodModeEnabled());
        // Acts only when the cached flag changes, and writes the component state only if the
        // package manager reports a different one.
        if(userPresentTracking != needStarted) {
            userPresentTracking = needStarted;
            Logger.info(TAG, "enableUserPresentTracker " + (userPresentTracking ? "started" : "stopped"));
            final ComponentName componentName = new ComponentName(this, UserPresentTracker.class);
            final int newState = userPresentTracking ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            final PackageManager pm = getPackageManager();
            if (pm.getComponentEnabledSetting(componentName) != newState)
                pm.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
        }
    }

    private class StartHostPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("start_host_enabled_state_reporting_key".equals(key)) {
                // A missing value reads as an empty string, which allows keep-alive.
                String val = sharedPreferences.getString(key, "");
                keepAliveAllowed = !"Enable".equalsIgnoreCase(val);
                Logger.debug(TAG, "KeepActivityAliveAllowed changed: " + keepAliveAllowed + ", Start enabled value: " + val);
            }
        }
    }

    public static void setShortcutEnabled(final Context context, final boolean enabled) {
        // Above API 17 no check is made; at or below it, the SYSTEM_ALERT_WINDOW permission is
        // required, and without it nothing is stored or sent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 || NotificationImageLoader.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            final SharedPreferences prefs = context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            // Written before the service is started because the handler reads the preference;
            // apply updates the in-memory copy immediately, so the handler sees the new value.
            editor.putBoolean("shortcut_enabled_state_key", enabled);
            editor.apply();
            final Intent intent = new Intent(context, NotificationsService.class);
            intent.setAction(NotificationsService.ACTION_SET_SHORTCUT_ENABLED);
            intent.putExtra(NotificationsService.EXTRA_SHORTCUT_ENABLED_STATE, enabled);
            context.startService(intent);
        }
    }

    public static void refreshShortcutState(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 || NotificationImageLoader.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            final Intent intent = new Intent(context, NotificationsService.class);
            intent.setAction(NotificationsService.ACTION_REFRESH_SHORTCUT_STATE);
            context.startService(intent);
        }
    }

    /**
     * Unlike the shortcut helpers, this has no permission gate.
     */
    public static void setNotificationsEnabled(final Context context, final boolean enabled) {
        final SharedPreferences prefs = context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notifications_enabled_state_key", enabled);
        editor.apply();
        final Intent intent = new Intent(context, NotificationsService.class);
        intent.setAction(NotificationsService.ACTION_SET_NOTIFICATIONS_ENABLED);
        intent.putExtra(NotificationsService.EXTRA_NOTIFICATIONS_ENABLED_STATE, enabled);
        context.startService(intent);
    }

    public static void startService(Context context) {
        final Intent intent = new Intent(context, NotificationsService.class);
        context.startService(intent);
    }

    /**
     * Synchronized on the class, together with requestInterstitial, so both read the static
     * manager under one lock.
     */
    public static synchronized boolean showInterstitial(String event, InterstitialManager.AdStateListener adListener) {
        if (interstitialManager != null) {
            return interstitialManager.handleEvent(event, adListener);
        }
        return false;
    }

    public static synchronized boolean requestInterstitial(InterstitialEntry entry) {
        if (interstitialManager != null) {
            // Passes through the manager's result, or false when no service instance is running.
            return interstitialManager.clearAd(entry);
        }
        return false;
    }

    public static void notifyConnectionEstablished(Context context) {
        final Intent intent = new Intent(context, NotificationsService.class);
        intent.setAction(NotificationsService.ACTION_CONNECTION_ESTABLISHED);
        context.startService(intent);
    }

    private final class ScreenReceiver extends BroadcastReceiver {
        private ScreenReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // On screen-on, the scheduler is triggered first. When the keyguard is not restricting
            // input, the shortcut also receives USER_PRESENT, ahead of SCREEN_ON.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Logger.info("MzSdk:Notification", "Screen ON");
                notificationScheduler.onTrigger(MagazineNotification.Trigger.SCREEN_ON);
                KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if( !(myKM.inKeyguardRestrictedInputMode()) ) {
                    shortcutController.onSystemAction(Intent.ACTION_USER_PRESENT);
                }
                shortcutController.onSystemAction(Intent.ACTION_SCREEN_ON);
            }
            else if(intent.getAction().equals("com.evririo.magazinesdk.notifications.CLIENT_EVENT")) {
                Logger.info("MzSdk:Notification", "Client trigger");
                notificationScheduler.onTrigger(MagazineNotification.Trigger.CLIENT_EVENT);
            }
            else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                shortcutController.onSystemAction(Intent.ACTION_USER_PRESENT);
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                shortcutController.onSystemAction(Intent.ACTION_SCREEN_OFF);
                // NEW_TASK is required because the activity is started from a non-activity
                // context.
                if(userPresentTracking && keepAliveEnabled && keepAliveAllowed) {
                    Intent startIntent = new Intent(NotificationsService.this.getApplicationContext(), KeepAliveActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startIntent);
                }
            }
            else if (intent.getAction().equals("com.android.packageinstaller.permission.ui.ACTION_PERMISSION_DIALOG_VISIBILITY_CHANGED")) {
                // A missing extra reads as false, which lifts suppression.
                final boolean visible = intent.getBooleanExtra("com.android.packageinstaller.permission.ui.EXTRA_PERMISSION_DIALOG_VISIBILITY", false);
                shortcutController.setSuppressed(visible);
            }
        }
    }
}
