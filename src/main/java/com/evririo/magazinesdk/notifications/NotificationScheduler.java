/*
 * Decides when stored notifications are loaded, keeping an in-memory map of the live ones and
 * driving system alarms. Each database change runs RefreshTask in the background, which reads the
 * live rows, binds each to this scheduler with a source, and finds the earliest timer time. Its
 * callback, run on the constructing thread's Handler, swaps in the map, schedules the timer alarm
 * and marks the scheduler initialized. onTrigger passes the map to TriggerTask on a single-thread
 * executor, which starts matching loads, saves counters and reschedules the alarm. Triggers and
 * connectivity events that arrive before the first refresh are queued and replayed afterwards.
 */
package com.evririo.magazinesdk.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.UiThread;
import android.support.v4.app.NotificationManagerCompat;

import com.evririo.magazinesdk.MagazineResources;
import com.evririo.magazinesdk.storage.ShortcutPrefs;
import com.evririo.magazinesdk.task.BackgroundTask;
import com.evririo.magazinesdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NotificationScheduler extends DataSetObserver {

    private static final String TAG = "MzSdk:Notification";
    private static final int POSTINIT_ACTION_CONNECTIVITY = 1;
    private static final int POSTINIT_ACTION_TRIGGER = 2;

    /**
     * Each successful refresh replaces this map as a whole; it is never mutated in place. It stays
     * empty until the first refresh succeeds.
     */
    Map<String, MagazineNotification> activeNotifications = Collections.emptyMap();
    /**
     * Synchronized because TriggerTask adds entries from the executor thread. Later triggers skip
     * any id already present here.
     */
    Map<String, MagazineNotification> loadingNotifications = Collections.synchronizedMap(new LinkedHashMap<String, MagazineNotification>());
    /**
     * A linked set, so an identical action queued twice (for example two TIMER triggers before
     * initialization) is stored once, and actions replay in arrival order.
     */
    private Set<PostInitAction> postInitActions = new LinkedHashSet<>();
    /**
     * Read from preferences once, in the constructor. It gates onTrigger and the alarm scheduling
     * done after a refresh.
     */
    boolean enabled = true;
    private boolean initialized = false;
    /**
     * Created in the constructor without a Looper argument, so it binds to the constructing
     * thread, which must have a Looper. Every task callback is delivered there.
     */
    private Handler handler;
    /**
     * A single thread, so trigger tasks run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    Context context;
    private final NotificationDatabase notificationDb;
    NotificationManagerCompat notificationManager;
    PackageManager packageManager;
    AlarmManager alarmManager;

    NotificationScheduler(Context context) {
        this.context = context;
        this.handler = new Handler();
        this.notificationDb = NotificationDatabase.getInstance(this.context);
        // The database is handed only a weak reference, so this registration by itself does not
        // keep the scheduler alive.
        this.notificationDb.registerObserver(new WeakReference<DataSetObserver>(this));
        // Firing a change right after registering lets this observer's onChanged start the first
        // refresh without waiting for the next save.
        this.notificationDb.notifyChanged();
        this.notificationManager = NotificationManagerCompat.from(context);
        this.packageManager = context.getPackageManager();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.enabled = ShortcutPrefs.areNotificationsEnabled(this.context);
    }

    /**
     * Every change reloads the whole set of live notifications; nothing is updated incrementally.
     */
    @Override
    public final void onChanged() {
        // Load notifications and compute first trigger time
        new RefreshTask().executeAsync();
    }

    // Handle trigger event for all active notifications with the given trigger
    // Post-condition:
    //  1. Starts loading of matching notifications
    //  2. Reschedules next timer
    @UiThread
    public void onTrigger(MagazineNotification.Trigger trigger) {
        // Triggers are ignored while god mode is on, while notifications are disabled, or when the
        // loaded notifications are none; before the first refresh has loaded them they are queued.
        if (!isGodModeEnabled() && (!this.initialized || !this.activeNotifications.isEmpty()) && this.enabled) {
            // Before the first refresh the map is not yet loaded, so the trigger is stored and
            // later replayed from RefreshTask's callback.
            if (!this.initialized) {
                Logger.debug(TAG, "register postinit action: POSTINIT_ACTION_TRIGGER, trigger: " + trigger.name());
                this.postInitActions.add(new PostInitAction(POSTINIT_ACTION_TRIGGER, trigger));
            } else {
                // TriggerTask copies the map, so a refresh that swaps activeNotifications mid-run
                // does not affect the running task.
                TriggerTask task = new TriggerTask(trigger, this.activeNotifications);
                task.setExecutor(this.executor);
                task.executeAsync();
            }
        }
    }

    /**
     * True only when the resource flag is set and the shortcut is not enabled; either condition
     * alone leaves triggers working.
     */
    final boolean isGodModeEnabled() {
        return this.context.getResources().getBoolean(MagazineResources.BoolRes.mz_sdk_start_god_mode_enabled)
                && !ShortcutPrefs.isShortcutEnabled(this.context);
    }

    /**
     * ELAPSED_REALTIME counts time since boot and does not wake the device, so a due dismissal can
     * wait until the device is awake. A delay of zero or less schedules nothing.
     */
    final void scheduleTimerDismiss(NotificationDataTransport transport) {
        if (transport.dismissDelayMillis > 0) {
            long time = SystemClock.elapsedRealtime() + transport.dismissDelayMillis;
            Intent intent = new Intent(this.context, NotificationsService.class)
                    .setAction("com.evririo.magazinesdk.notification.service.ACTION_NOTIFICATION_TIMER_DISMISS");
            intent.setData(Uri.parse(String.format("magazinesdk://notification?id=%s&index=%s",
                    transport.id, transport.index)));
            NotificationsService.putTransportExtras(transport, intent);
            PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, intent, 0);
            this.alarmManager.set(AlarmManager.ELAPSED_REALTIME, time, pendingIntent);
        }
    }

    final void cancelTimerDismiss(String notificationId, int notificationIndex) {
        // Must rebuild exactly the action and data used by scheduleTimerDismiss; otherwise the
        // PendingIntent does not match and the alarm survives.
        Intent intent = new Intent(this.context, NotificationsService.class)
                .setAction("com.evririo.magazinesdk.notification.service.ACTION_NOTIFICATION_TIMER_DISMISS");
        intent.setData(Uri.parse(String.format("magazinesdk://notification?id=%s&index=%s",
                notificationId, notificationIndex)));

        PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, intent, 0);
        this.alarmManager.cancel(pendingIntent);
    }

    /**
     * A shown notification left the shade: its pending dismissal is dropped.
     */
    final void onNotificationClosed(String tag, int systemId) {
        // tag and systemId must equal the id and index used when the dismissal was scheduled, or
        // the cancel matches nothing.
        cancelTimerDismiss(tag, systemId);
    }

    /**
     * A (snoozed) notification is shown again: its dismissal is scheduled anew.
     */
    final void onNotificationShown(NotificationDataTransport transport) {
        scheduleTimerDismiss(transport);
    }

    /**
     * Only one timer alarm exists, because this intent carries no distinguishing data. A time of
     * -1, returned when there are no timer notifications, leaves any current alarm untouched.
     * RTC_WAKEUP takes wall-clock milliseconds and wakes the device.
     */
    final void scheduleTrigger(long time) {
        if (time > 0) {
            Intent intent = new Intent(this.context, NotificationsService.class)
                    .setAction("com.evririo.magazinesdk.notification.service.ACTION_NOTIFICATION_TIMER_TRIGGER");
            PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, intent, 0);
            this.alarmManager.cancel(pendingIntent);  // cancel any existing timer
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * After initialization, switches the connectivity receiver off and fires a TIMER trigger,
     * which still has to pass onTrigger's checks.
     */
    public void onConnectionEstablished() {
        if (this.initialized) {
            Logger.debug(TAG, "handleConnectionEstablished");
            setConnectivityWaiting(false);
            onTrigger(MagazineNotification.Trigger.TIMER);
        } else {
            Logger.debug(TAG, "register postinit action: POSTINIT_ACTION_CONNECTIVITY");
            this.postInitActions.add(new PostInitAction(POSTINIT_ACTION_CONNECTIVITY, null));
        }
    }

    /**
     * Toggles the enabled state of the receiver component instead of registering it at runtime.
     * The state is written only when it differs, and DONT_KILL_APP keeps the process running
     * across the change.
     */
    final void setConnectivityWaiting(boolean state) {
        Logger.info(TAG,"waitForConnectivity " + (state ? "started" : "stopped"));
        ComponentName receiver = new ComponentName(this.context, NoticeConnectivityReceiver.class);
        int newState = state ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager pm = context.getPackageManager();
        if (pm.getComponentEnabledSetting(receiver) != newState) {
            pm.setComponentEnabledSetting(receiver, newState, PackageManager.DONT_KILL_APP);
        }
    }

    // scheduler helpers
    private final class TriggerTask extends BackgroundTask implements BackgroundTask.ResultCallback<Long> {
        private MagazineNotification.Trigger trigger;
        private Map<String, MagazineNotification> notifications;

        /**
         * Runs on the executor thread. Each notification in the copy that canBeLoaded for this
         * trigger and is not already loading is reset, stamped with scheduledMillis, has its
         * counters persisted, is marked as loading and has its source started. Returns the
         * earliest next time among TIMER notifications, or -1 when the trigger is not TIMER or
         * none exist; for example, times 5000 and 3000 give 3000.
         */
        @Override
        protected final Object computeResult() throws Exception {
            Logger.debug(TAG, "onTriggerOccurs: " + this.trigger.name());
            long nearest = -1;
            Calendar calendar = Calendar.getInstance();
            for (MagazineNotification notification : this.notifications.values()) {
                if (notification.canBeLoaded(this.trigger, calendar) &&
                        !NotificationScheduler.this.loadingNotifications.containsKey(notification.notificationId)) {
                    Logger.info(TAG, "startLoading");
                    notification.reset();
                    // UpdateCountersTask copies the counters when it is constructed, so it stores
                    // the values right after reset together with this scheduledMillis, before the
                    // source load runs.
                    notification.scheduledMillis = System.currentTimeMillis();
                    (new UpdateCountersTask(notification)).executeAsync();
                    // Marked as loading before load() starts, so a later trigger skips this
                    // notification while it is still loading.
                    NotificationScheduler.this.loadingNotifications.put(notification.notificationId, notification);
                    notification.source.load();
                }

                // reschedule timers after execution of all triggers
                if (this.trigger == MagazineNotification.Trigger.TIMER &&
                        notification.trigger == MagazineNotification.Trigger.TIMER) {
                    // This also covers timer notifications that were not loaded on this pass, so
                    // the alarm follows every timer notification, not only the ones that fired.
                    long time = notification.computeNearestTime(calendar);
                    nearest = (nearest == -1 || nearest > time) ? time : nearest;
                }
            }

            return nearest;
        }

        public TriggerTask(MagazineNotification.Trigger trigger, Map<String, MagazineNotification> notifications) {
            this.trigger = trigger;
            // pass copy to prevent modification in background thread
            this.notifications = new LinkedHashMap<>(notifications);
            // Result callbacks are posted to the scheduler's Handler thread.
            setCallback(this, NotificationScheduler.this.handler);
        }

        @Override
        public final void onSuccess(BackgroundTask<Long> task) {
            // Schedule next timer trigger
            long time = task.result;
            // scheduleTrigger ignores -1, so a non-timer trigger leaves the current alarm in
            // place.
            NotificationScheduler.this.scheduleTrigger(time);
        }

        @Override
        public final void onFailure(BackgroundTask<Long> task) {
            // Do nothing
        }
    }

    private final class PostInitAction {
        int type;
        Object payload;

        public PostInitAction(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        /**
         * Equality on type and payload lets the LinkedHashSet drop duplicates. A connectivity
         * action's null payload equals only another null payload.
         */
        @Override
        public final boolean equals(Object o) {
            boolean same = false;
            if (this != o) {
                if (o != null && getClass() == o.getClass()) {
                    PostInitAction that = (PostInitAction) o;
                    same = this.type == that.type;
                    if (same) {
                        same = this.payload != null ? this.payload.equals(that.payload) : that.payload == null;
                    }
                }
            } else {
                same = true;
            }
            return same;
        }

        @Override
        public final int hashCode() {
            // Consistent with equals: 31 times the type plus the payload's hash, with 0 for a null
            // payload, so a connectivity action (type 1, no payload) hashes to 31.
            int result = this.type;
            result = 31 * result + (this.payload != null ? this.payload.hashCode() : 0);
            return result;
        }
    }

    final class UpdateCountersTask extends BackgroundTask {
        /**
         * timestampShown is filled from lastLoadedMillis, and loadNotifications reads that same
         * column back into lastLoadedMillis.
         */
        MagazineNotification.ScheduleInfo counters;

        @Override
        protected final Object computeResult() throws Exception {
            // The boolean result is ignored, so a missing row simply leaves nothing written.
            NotificationScheduler.this.notificationDb.updateCounters(this.counters);
            return null;
        }

        public UpdateCountersTask(MagazineNotification notification) {
            this.counters = new MagazineNotification.ScheduleInfo();
            this.counters.id = notification.notificationId;
            this.counters.timestampRequested = notification.scheduledMillis;
            this.counters.timestampShown = notification.lastLoadedMillis;
            this.counters.counter = notification.loadCount;
        }
    }

    private static final class RefreshResult {
        Map<String, MagazineNotification> notifications;
        long nextTriggerTime;

        public RefreshResult(Map<String, MagazineNotification> notifications, long nextTriggerTime) {
            this.notifications = notifications;
            this.nextTriggerTime = nextTriggerTime;
        }
    }

    private final class RefreshTask extends BackgroundTask implements BackgroundTask.ResultCallback<RefreshResult> {
        @Override
        protected final Object computeResult() throws Exception {
            // Runs off the Handler thread and receives only rows that are enabled and not expired.
            List<MagazineNotification> notifications = NotificationScheduler.this.notificationDb.loadNotifications();
            Map<String, MagazineNotification> map = new LinkedHashMap<>();

            long nearest = -1;
            Calendar calendar = Calendar.getInstance();
            for (MagazineNotification notification : notifications) {
                // Every refresh produces new objects, so each one gets this scheduler as its
                // registry and a source built from its type and extras. The check skips rebuilding
                // a source for an object already bound here.
                if (notification.registry != NotificationScheduler.this) {
                    notification.registry = NotificationScheduler.this;
                    notification.source = notification.sourceType.getInstance(
                            NotificationScheduler.this.context, notification, notification.extras);
                }
                // Keeps the cursor's order; ids cannot repeat because notification_id is the
                // primary key.
                map.put(notification.notificationId, notification);
                if (notification.trigger == MagazineNotification.Trigger.TIMER) {
                    long next = notification.computeNearestTime(calendar);
                    nearest = (nearest == -1 || nearest > next) ? next : nearest;
                }
            }

            return new RefreshResult(map, nearest);
        }

        public RefreshTask() {
            setCallback(this, NotificationScheduler.this.handler);
        }

        @Override
        public final void onSuccess(BackgroundTask<RefreshResult> task) {
            RefreshResult result = task.result;
            NotificationScheduler.this.activeNotifications = result.notifications;
            SharedPreferences.Editor editor = NotificationScheduler.this.context.getSharedPreferences(
                    "com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE).edit();
            // Records in shared preferences whether any live notification exists.
            editor.putBoolean("notifications_available_state_key",
                    NotificationScheduler.this.activeNotifications.size() > 0);
            editor.apply();
            // When notifications are disabled no alarm is scheduled, but the map is still
            // replaced.
            if (NotificationScheduler.this.enabled) {
                NotificationScheduler.this.scheduleTrigger(result.nextTriggerTime);
            }
            // Set before the replay so that the replayed onTrigger and onConnectionEstablished act
            // immediately. Without it they would add to postInitActions while it is being
            // iterated, which throws ConcurrentModificationException.
            NotificationScheduler.this.initialized = true;
            for (PostInitAction action : NotificationScheduler.this.postInitActions) {
                if (action.type == POSTINIT_ACTION_CONNECTIVITY) {
                    Logger.debug(TAG, "handle postinit action: POSTINIT_ACTION_CONNECTIVITY");
                    NotificationScheduler.this.onConnectionEstablished();
                } else if (action.type == POSTINIT_ACTION_TRIGGER) {
                    Logger.debug(TAG, "handle postinit action: POSTINIT_ACTION_TRIGGER, trigger: " +
                        ((MagazineNotification.Trigger) action.payload).name());
                    NotificationScheduler.this.onTrigger((MagazineNotification.Trigger) action.payload);
                }
            }
            NotificationScheduler.this.postInitActions.clear();
        }

        @Override
        public final void onFailure(BackgroundTask<RefreshResult> task) {
            // The scheduler is still marked initialized, so queued actions do not wait forever.
            // activeNotifications keeps its previous value, so if the first refresh fails the map
            // is empty and replayed triggers are dropped by onTrigger's empty-map check.
            NotificationScheduler.this.initialized = true;
            for (PostInitAction action : NotificationScheduler.this.postInitActions) {
                if (action.type == POSTINIT_ACTION_CONNECTIVITY) {
                    Logger.debug(TAG, "handle postinit action: POSTINIT_ACTION_CONNECTIVITY");
                    NotificationScheduler.this.onConnectionEstablished();
                } else if (action.type == POSTINIT_ACTION_TRIGGER) {
                    Logger.debug(TAG, "handle postinit action: POSTINIT_ACTION_TRIGGER, trigger: " +
                            ((MagazineNotification.Trigger) action.payload).name());
                    NotificationScheduler.this.onTrigger((MagazineNotification.Trigger) action.payload);
                }
            }
            NotificationScheduler.this.postInitActions.clear();
        }
    }
}
