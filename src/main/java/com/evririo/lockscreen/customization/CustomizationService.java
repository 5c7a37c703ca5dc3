/*
 * Runs the periodic customization sync as an IntentService with three actions: sync, cancel and
 * reschedule. A sync fetches only when the network is allowed and either the intent forces it, or
 * the locker is enabled and one refresh interval has passed since the last saved success. Each
 * sync then sets a single RTC_WAKEUP alarm whose PendingIntent starts the next sync. Failures
 * register connectivity listeners that restart the sync when the network returns. The interval is
 * the envrefresh preference, or a resource default, times a resource time unit. reschedule_sync,
 * as sent by CustomizationDelayReceiver, rewrites envrefresh and sets the alarm again.
 */
package com.evririo.lockscreen.customization;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ActivationMode;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.receivers.ConnectListener;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;

import java.util.Date;
import java.util.Locale;

public class CustomizationService extends IntentService {
    /**
     * Restarts the sync once connectivity returns.
     */
    private static final ConnectListener connectListener =new ConnectListener() {
        @Override
        public void onConnectionChanged(final Context context) {
            context.startService(createSyncIntent(true, false, "after no connection", context));
            Logger.d("CustomizationService", "CustomizationServiceConnectListener.onConnectionPermitted() - calling CustomizationService by intent!");
        }
    };

    /**
     * Restarts the sync with a forced connection once connectivity returns.
     */
    private static final ConnectListener connectListenerReset = new ConnectListener() {

        @Override
        public void onConnectionChanged(final Context context) {
            context.startService(createSyncIntent(true, true, "after no connection", context));
            Logger.d("CustomizationService", "CustomizationServiceConnectListener.onConnectionPermitted() - calling CustomizationService by intent!");
        }
    };

    private SharedPreferences statePrefs = null;
    /**
     * Static, but written in every onCreate from resources. addRefreshInterval reads them, so
     * interval math is valid only after the service has been created.
     */
    private static long defaultRefreshValue;
    private static long refreshTimeUnit;
    private SharedPreferences defaultPrefs = null;

    public CustomizationService() {
        super("CustomizationService");
    }

    /**
     * Creates a service sync {@link Intent}
     * @param isSync is sync or cancel sync
     * @param resetConnection reset connection
     * @param connectionTimeTrigger if not null - put the value to Intent.putExtra(value)
     * @param context context
     * @return {@link Intent} that can be use to start this Service
     */
    @NonNull
    public static Intent createSyncIntent(final boolean isSync, final boolean resetConnection,
            @Nullable final String connectionTimeTrigger, @NonNull final Context context) {
        final Intent intent = new Intent(context, CustomizationService.class);

        intent.setAction(isSync ? "action_conf_sync" : "action_cancel_conf_sync");
        intent.putExtra("reset_connection", resetConnection);
        if (connectionTimeTrigger != null){
            intent.putExtra("connection_trigger", connectionTimeTrigger);
        }
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        statePrefs = getSharedPreferences("cust_pref", Context.MODE_PRIVATE);

        // Get our default refresh value out of the integers
        defaultRefreshValue = getResources().getInteger(R.integer.config_customization_env_refresh_default_value);
        refreshTimeUnit = getResources().getInteger(R.integer.config_customization_env_refresh_time_unit);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.d("CustomizationService", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            boolean forceConnection = intent.getBooleanExtra(
                    "reset_connection", false);
            String connectionTrigger = intent
                    .getStringExtra("connection_trigger");
            Logger.d("CustomizationService", "Waking up with intent: " + intent);
            final ConnectionStateListener instance = ConnectionStateListener.getInstance();
            if (!TextUtils.isEmpty(action)) {
                if (action.equalsIgnoreCase("action_conf_sync")) {

                    boolean isTimePassed = isTimePassed();
                    boolean isConnectionAllowed = instance.isNetworkAllowed();
                    // Treated as enabled when the preference was never written.
                    boolean isLockerEnabled = defaultPrefs.getBoolean(getString(R.string.setting_enable_lockscreen_pref_key), true);

                    Logger.d("CustomizationService", "Trigger: " + connectionTrigger
                            + "; isTimePassed: " + isTimePassed
                            + "; forceConnection: " + forceConnection
                            + "; isConnectionAllowed: " + isConnectionAllowed
                            + "; lockerEnabled: " + isLockerEnabled);

                    boolean success = false;

                    // forceConnection skips the locker and time checks but never the network
                    // check. For example, allowed network, not forced, locker enabled and a last
                    // success two intervals ago gives a fetch, while the same with no network
                    // gives none.
                    if (isConnectionAllowed && (forceConnection || (isLockerEnabled && isTimePassed))) {
                        CustomizationConnector connector = CustomizationConnector.create(Application.getInstance());
                        success = connector.fetchCustomization(connectionTrigger);
                    }
                    
                    if (success) {
                        saveLastConnectionTime(System.currentTimeMillis());
                        boolean isLockerDisabled = !AppUtils.isLockscreenEnabled(this);
                        // With the locker off and synchronization not enabled by the activation
                        // mode, a success also stops connectivity listening, disables this service
                        // component and drops the plain reconnect listener.
                        if (isLockerDisabled) {
                            if (!Application.getInstance().getActivationMode().isSynchronizationEnabled()) {
                                instance.stopListening();
                                disableComponent();
                                instance.removeConnectListener(connectListener);
                            }
                        }
                        // Any success removes the forced reconnect listener, so a forced sync that
                        // was waiting for connectivity does not run again.
                        instance.removeConnectListener(connectListenerReset);

                    } else {
                        // Reached on a failed fetch and also when no fetch was attempted. On the
                        // connector's first run, the current time is saved as if a fetch had
                        // succeeded, which moves the next timed fetch one interval out.
                        CustomizationConnector connector = CustomizationConnector.create(Application.getInstance());
                        connector.startSync();
                        if (connector.firstRun) {
                            saveLastConnectionTime(System.currentTimeMillis());
                        } else if (isTimePassed && !isConnectionAllowed) {
                            GA.getInstance(this).reportConnectionFailed("Time passed and connection not allowed");
                        } else if (!isConnectionAllowed) {
                            GA.getInstance(this).reportConnectionFailed("Connection not allowed - no connectivity.");
                        }
                        instance.startListening();
                        if (forceConnection && !isConnectionAllowed) {
                            // Reschedule customization after connection resumes
                            instance.addConnectListener(connectListenerReset);
                        }
                    }
                    // Runs after both outcomes, so every sync intent ends with an alarm set for
                    // the next one.
                    scheduleNextConnection();

                } else if (action.equalsIgnoreCase("action_cancel_conf_sync")) {
                    cancelAlarm();

                } else if (action.equalsIgnoreCase("reschedule_sync")) {
                    handleReschedule(intent);
                }
            }
            // Runs for every non-null intent after its action branch, whichever action it carried.
            instance.addConnectListener(connectListener);
        }
    }

    private void disableComponent() {
        ComponentName componentName = new ComponentName(this, CustomizationService.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private void saveLastConnectionTime(long time) {
        SharedPreferences.Editor editor = statePrefs.edit();
        editor.putLong("last_connection_time", time);
        editor.apply();
    }

    /**
     * Returns -1 until a success is saved. The next time is then interval minus 1 ms after the
     * epoch, which lies in the past, so isTimePassed is true on first use.
     */
    private long getLastConnectionTime() {
        return statePrefs.getLong("last_connection_time", -1);
    }

    /**
     * True once the last success plus one interval is strictly earlier than now.
     */
    private boolean isTimePassed() {
        long nextConnectionTime = getNextConnectionTime();
        return nextConnectionTime < System.currentTimeMillis();
    }

    private void cancelAlarm() {
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // cancelAlarm builds the sync PendingIntent without the trigger extra. AlarmManager still
        // matches it against the scheduled one, because PendingIntent matching ignores extras and
        // compares the action, component and request code 0.
        PendingIntent operation = createAlarmIntent(false);
        am.cancel(operation);
    }

    private void scheduleNextConnection() {
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = createAlarmIntent(true);
        long alarmTime;

        // A due time already in the past would fire at once, so the alarm goes one interval from
        // now. Otherwise it fires exactly when the current interval ends.
        if (isTimePassed()) {
            alarmTime = addRefreshInterval(System.currentTimeMillis());
        } else {
            alarmTime = getNextConnectionTime();
        }

        Logger.d("CustomizationService", "setNextConnection: alarmTime=" + new Date(alarmTime));
        // Setting an alarm with a matching PendingIntent replaces the earlier one, so at most one
        // sync alarm is pending.
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, operation);
    }

    private PendingIntent createAlarmIntent(boolean includeTrigger) {

        // The trigger text embeds the interval count; for example, envrefresh 30 gives
        // "after_30_minutes", which fetchCustomization receives as its trigger.
        final long envRefreshVal = defaultPrefs.getLong("envrefresh", defaultRefreshValue);
        final String connectionTrigger = includeTrigger
                ? String.format(Locale.US, "after_%d_minutes", envRefreshVal)
                : null;
        return PendingIntent.getService(this, 0,
                createSyncIntent(true, false, connectionTrigger, this),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private long getNextConnectionTime() {
        return addRefreshInterval(getLastConnectionTime());
    }

    /**
     * Example: an envrefresh of 60 and a time unit of 60000 add 3,600,000 to time, so a success at
     * T makes the next timed fetch due after T + 3,600,000.
     */
    private long addRefreshInterval(long time) {
        long timeRef = defaultPrefs.getLong("envrefresh", defaultRefreshValue);
        return time + timeRef * refreshTimeUnit;
    }

    /**
     * Any existing alarm is always cancelled. A new one is set only when the locker is enabled,
     * force_disable is set or the mode is SUSPENDED; in other states no alarm remains until
     * another sync intent runs.
     */
    private void handleReschedule(Intent intent) {
        // The intent used in here contains an extra. See the CustomizationDelayReceiver class
        long syncDelay = intent.getLongExtra("sync_delay", -1);

        // -1 is the getLongExtra default, so a missing extra leaves envrefresh unchanged.
        if (syncDelay != -1) {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putLong("envrefresh", syncDelay);
            editor.apply();
        }
        cancelAlarm();
        final boolean lockerEnabled = Application.getInstance().isLockerEnabled();
        final boolean forceDisabled = defaultPrefs.getBoolean("force_disable", false);
        final ActivationMode activationMode = Application.getInstance().getActivationMode();
        final boolean isSuspendedMode = ActivationMode.SUSPENDED.equals(activationMode);

        Logger.debugFormat("CustomizationService", "handleRescheduleSyncAction() - lockerEnabled = %s, forceDisabled = %s, isSuspendedMode = %s",
                        lockerEnabled, forceDisabled, isSuspendedMode);
        if ( lockerEnabled || forceDisabled || isSuspendedMode ) {
            scheduleNextConnection();
        }
    }
}
