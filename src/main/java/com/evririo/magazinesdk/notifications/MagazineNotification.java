/*
 * Holds one configured magazine notification: when it may show (weekdays, a daily time window, a
 * start time and a duration), what starts it, and the content loaded for it. It also turns loaded
 * content into a posted Android notification. A caller first asks canBeLoaded, or for TIMER
 * notifications computeNearestTime, whether and when to load. The NotificationSource then answers
 * through onContentLoaded or onLoadFailed. Both callbacks remove notificationId from the
 * registry's loading set. Success posts the notification, reports an impression, schedules
 * dismissal and advances lastLoadedMillis and loadCount. Failure either waits for connectivity or
 * reports the error.
 */
package com.evririo.magazinesdk.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.evririo.magazinesdk.MagazineResources;
import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.notifications.source.NotificationSource;
import com.evririo.magazinesdk.reporting.ReportingManager;
import com.evririo.magazinesdk.synchronization.NoInternetException;
import com.evririo.magazinesdk.utils.KeepClass;
import com.evririo.magazinesdk.utils.Logger;
import com.evririo.magazinesdk.utils.NotificationImageLoader;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class MagazineNotification implements NotificationSource.LoadListener {

    /**
     * Events that may start a load; canBeLoaded accepts only the one equal to this notification's
     * trigger field, and only TIMER has a computed schedule.
     */
    public enum Trigger implements KeepClass {
        TIMER,
        SCREEN_ON,
        CLIENT_EVENT
    }

    public static final class ScheduleInfo {
        int counter;
        long timestampShown;
        long timestampRequested;
        String id;
    }

    private static final String LOG_TAG = "MzSdk:Notification";

    /**
     * Owning scheduler; supplies the context, the NotificationManager and the set of in-flight
     * loads, so every method below dereferences it and it must be set before any of them runs.
     */
    NotificationScheduler registry;

    NotificationSource source;
    NotificationSource.SourceType sourceType;

    public boolean enabled;
    public String name;
    /** Days of the week (Calendar.DAY_OF_WEEK values) on which the notification may be shown. If missing - any day is OK. */
    int[] days;
    /**
     * Start of the validity period in epoch milliseconds; startMillis + durationMillis is the
     * expiration that both canBeLoaded and computeNearestTime check.
     */
    long startMillis;
    long durationMillis;
    Trigger trigger;
    boolean active;
    /** time in milliseconds from midnight */
    long startTimeOfDay;
    /**
     * Exclusive end of the daily window, in milliseconds from midnight like startTimeOfDay; a time
     * of day t is inside when startTimeOfDay <= t < endTimeOfDay.
     */
    long endTimeOfDay;
    String notificationId;
    Map<String, String> extras;
    NotificationSource.Content content;

    /**
     * Picks the layouts used in onContentLoaded; its name is also put in every report event, so it
     * must not be null.
     */
    NotificationBuilder.Template template;
    /**
     * <code>scheduledMillis</code> is the (timestamp in ms) when the notification was last scheduled
     */
    long scheduledMillis;
    /**
     * Epoch milliseconds of the last successful load; compared by day of year so that a
     * notification loads at most once per calendar day.
     */
    long lastLoadedMillis;
    long lastShownMillis;
    long cachedMillis;
    /**
     * Incremented after each successful load; its value before the increment is the id passed to
     * notify and the index in the data URI, so each load posts a separate notification under the
     * same tag.
     */
    int loadCount;

    /**
     * Checks whether the notification can be loaded now in response to the given trigger.
     * Reports the reason when the day, the expiration or the system settings prevent it.
     */
    public final boolean canBeLoaded(Trigger trigger, Calendar now) {
        boolean can = false;
        // A disabled or inactive notification, or one waiting for a different trigger, returns
        // false without reporting anything.
        if (enabled && active && trigger == this.trigger) {
            int day = now.get(Calendar.DAY_OF_WEEK);
            // The loop leaves i equal to days.length only when no entry matches today's weekday.
            if (days != null && days.length > 0) {
                int i;
                for (i = 0; i < days.length; i++) {
                    if (days[i] == day) {
                        break;
                    }
                }
                if (i >= days.length) {
                    trackFailure("wrong day", "current day is: " + day + ",available days: " + Arrays.toString(days));
                    return false;
                }
            }
            int nowDay = now.get(Calendar.DAY_OF_YEAR);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastLoadedMillis);
            // Everything below runs only when the last load fell on another day of the year; a
            // second call on the same day falls through to return false silently.
            if (nowDay != calendar.get(Calendar.DAY_OF_YEAR)) {
                // Hours and minutes only, seconds ignored: at 09:30 this is 9 * 3,600,000 + 30 *
                // 60,000 = 34,200,000 ms.
                long timeOfDay = now.get(Calendar.HOUR_OF_DAY) * AlarmManager.INTERVAL_HOUR + now.get(Calendar.MINUTE) * 60000L;
                // Outside the window the method returns false without a failure event, unlike the
                // weekday, expiry and blocked checks.
                if (timeOfDay < startTimeOfDay || timeOfDay >= endTimeOfDay) {
                    return false;
                }
                // Expiry is measured against the system clock, not against the passed calendar.
                long now1 = System.currentTimeMillis();
                long expiration = startMillis + durationMillis;
                if (now1 > expiration) {
                    trackFailure("expired", "duration expired, expiration timestamp: " + expiration + ", current timestamp: " +
                        now1);
                    return false;
                }
                // Checked last, so a blocked app is reported only on a day and at a time when the
                // notification would otherwise load.
                if (!registry.notificationManager.areNotificationsEnabled()) {
                    trackFailure("blocked", "notifications from the calling package " + registry.context.getPackageName() +
                        " are blocked");
                    return false;
                }

                Logger.info(LOG_TAG, "canBeLoaded() - notification can be shown!");

                can = true;
            }
        }

        return can;
    }

    /**
     * Computes the nearest moment at which the notification should be loaded,
     * or -1 if that moment is past the notification's expiration.
     */
    public final long computeNearestTime(Calendar from) {
        // Only TIMER notifications have a schedule to compute; any other trigger fails fast.
        if (trigger != Trigger.TIMER) {
            throw new IllegalStateException("nearest time can't be computed for none TIMER trigger");
        }
        int dayOfWeek = from.get(Calendar.DAY_OF_WEEK);

        int dayOfYear = from.get(Calendar.DAY_OF_YEAR);

        Calendar auxCal = Calendar.getInstance();
        auxCal.setTimeInMillis(lastLoadedMillis);
        int lastLoadedDayOfYear = auxCal.get(Calendar.DAY_OF_YEAR);

        auxCal.setTimeInMillis(scheduledMillis);
        int scheduledDayOfYear = auxCal.get(Calendar.DAY_OF_YEAR);

        // Calculate the relative due date; that is, how far is the next week day relative to "today", ignoring the
        // time for now. If "today" is possible candidate (that is, it has not yet been loaded, etc.), the relative
        // due date will be 0.
        boolean allowToday = dayOfYear != lastLoadedDayOfYear && dayOfYear != scheduledDayOfYear;
        // Same hours-and-minutes-from-midnight measure as in canBeLoaded.
        long msTime = from.get(Calendar.HOUR_OF_DAY) * AlarmManager.INTERVAL_HOUR + from.get(Calendar.MINUTE) * 60000L;
        // -1 means no day chosen yet; the week-wrap branch replaces it with its first candidate.
        int relativeDue = -1;
        // If days is not specified, then accept any day
        if (days == null || days.length <= 0) {
            // With no day restriction today is chosen when allowed and the window has not ended,
            // otherwise tomorrow.
            relativeDue = allowToday && msTime < endTimeOfDay ? 0 : 1;
        } else {
            // Entries are walked in array order, and the first entry later in the week than today
            // ends the search, so order matters. With days {2, 6} on a Wednesday (4), the first
            // entry records the wrap 7 - 4 + 2 = 5, then 6 > 4 gives 2 and stops, choosing Friday.
            // On a Saturday (7) both entries wrap, to 2 and 6, and the smaller, 2 (Monday), is
            // kept. A matching weekday that is not allowed today wraps to 7, one week later.
            for (int i = 0; i < days.length; i++) {
                if (days[i] == dayOfWeek && allowToday && (msTime < startTimeOfDay || msTime < endTimeOfDay)) {
                    relativeDue = 0;
                    break;
                } else if (days[i] > dayOfWeek) {
                    relativeDue = days[i] - dayOfWeek;
                    break;
                } else {
                    // Week wrap
                    int toDue = 7 - dayOfWeek + days[i];
                    if (relativeDue > toDue || relativeDue == -1) {
                        relativeDue = toDue;
                    }
                }
            }
        }

        // Find the exact moment to show the notification
        long initialMillis;
        // Works on a copy, so the caller's calendar is not moved to midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // relativeDue is an int but INTERVAL_DAY is a long, so the product is computed in long.
        long relativeDueMs = relativeDue * AlarmManager.INTERVAL_DAY;
        // time to which the offset is added
        initialMillis = calendar.getTimeInMillis() + relativeDueMs +
            startTimeOfDay;                // + the starting time to show the notification
        // Example: midnight plus 2 days plus a startTimeOfDay of 34,200,000 gives 09:30 on that
        // day; if that is past startMillis + durationMillis, -1 signals that nothing is left to
        // schedule.
        if (initialMillis > startMillis + durationMillis) {
            return -1;
        } else {
            return initialMillis;
        }
    }

    /**
     * Sends a notificationFailure event. The longer detail text is attached only when detailed
     * error reporting is enabled in Environment.
     */
    private void trackFailure(String errorKey, String detailsKey) {
        ReportingManager.EventBuilder evt = ReportingManager.startEvent(registry.context, "notificationFailure").
                put("notification_id", getContentId()).
                put("notification_name", name).
                put("template", template.name()).
                put("failure_error", errorKey);
        Environment env = Environment.load(registry.context);
        if (env.notificationDetailedErrorReporting) {
            evt.put("failure_detail", detailsKey);
        }
        evt.send();
    }

    /**
     * Clears the loaded content before releasing the source, locked on this notification, and
     * returns it for chaining; afterwards getContentId yields an empty string.
     */
    final synchronized MagazineNotification reset() {
        content = null;
        source.release();
        return this;
    }

    /**
     * Never null: an empty string stands in when no content is loaded or the content has no id, so
     * report events always get a value.
     */
    public final String getContentId() {
        return content != null
                ? content.id != null ? content.id : ""
                : "";
    }

    // NotificationSource.LoadListener

    @Override
    public final void onContentLoaded(NotificationSource.Content aContent) {
        content = aContent;

        Notification notification = null;
        RemoteViews headsUpViews = null;
        // Removed first, on both real and null content, so the registry stops counting this
        // notification as loading.
        registry.loadingNotifications.remove(notificationId);
        // With null content no notification is built, and notification is still null when it
        // reaches notify below.
        if (content != null) {
            NotificationBuilder builder = new NotificationBuilder(registry.context, this);
            // The data URI carries notificationId and the current loadCount, so it differs per
            // load. The open and dismiss intents share it but differ by action, which keeps their
            // PendingIntents apart even with request code 0.
            builder.dataUri = Uri.parse(String.format("magazinesdk://notification?id=%s&index=%s",
                    builder.notification.notificationId, Integer.valueOf(builder.notification.loadCount)));
            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(builder.context);
            // Vibration is requested only when the app holds the permission for it
            if (NotificationImageLoader.hasPermission(builder.context, "android.permission.VIBRATE")) {
                compatBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            } else {
                compatBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            }
            compatBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            compatBuilder.setAutoCancel(true);
            compatBuilder.setSmallIcon(MagazineResources.DrawableRes.mz_sdk_ic_notice_small);

            RemoteViews normalViews = new RemoteViews(builder.context.getPackageName(),
                    builder.notification.template.getNormalLayoutResId());
            normalViews.setImageViewResource(MagazineResources.IdRes.mz_sdk_app_icon, builder.getAppIconResId());
            normalViews.setImageViewUri(MagazineResources.IdRes.mz_sdk_icon, builder.notification.content.iconUri);
            normalViews.setTextViewText(MagazineResources.IdRes.mz_sdk_description,
                    builder.notification.content.description);
            normalViews.setLong(MagazineResources.IdRes.mz_sdk_time, "setTime", System.currentTimeMillis());
            compatBuilder.setContent(normalViews);

            Intent openIntent = new Intent(builder.context, NotificationsService.class);
            openIntent.setAction("com.evririo.magazinesdk.notification.service.ACTION_OPEN_NOTIFICATION");
            openIntent.setData(builder.dataUri);
            NotificationsService.putTransportExtras(builder.transport, openIntent);
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this load's
            // transport extras.
            compatBuilder.setContentIntent(PendingIntent.getService(builder.context, 0, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));

            Intent dismissIntent = new Intent(builder.context, NotificationsService.class);
            dismissIntent.setAction("com.evririo.magazinesdk.notification.service.ACTION_NOTIFICATION_DISMISSED");
            dismissIntent.setData(builder.dataUri);
            NotificationsService.putTransportExtras(builder.transport, dismissIntent);
            compatBuilder.setDeleteIntent(PendingIntent.getService(builder.context, 0, dismissIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));

            // Only the collapsed view goes through the compat builder; the expanded and heads-up
            // views are then set directly on the built object's public fields.
            notification = compatBuilder.build();

            RemoteViews bigViews = new RemoteViews(builder.context.getPackageName(),
                    builder.notification.template.getBigLayoutResId());
            bigViews.setImageViewResource(MagazineResources.IdRes.mz_sdk_app_icon, builder.getAppIconResId());
            bigViews.setImageViewUri(MagazineResources.IdRes.mz_sdk_icon, builder.notification.content.iconUri);
            bigViews.setTextViewText(MagazineResources.IdRes.mz_sdk_category, builder.notification.content.category);
            bigViews.setTextViewText(MagazineResources.IdRes.mz_sdk_description,
                    builder.notification.content.description);
            bigViews.setLong(MagazineResources.IdRes.mz_sdk_time, "setTime", System.currentTimeMillis());
            notification.bigContentView = bigViews;

            // Heads-up views are attached only on API 21 and later; on older versions neither the
            // view nor the headsup extra is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A zero heads-up layout id, as in Template.NORMAL_BIG, leaves headsUpViews null.
                if (builder.notification.template.getHeadsUpLayoutResId() != 0) {
                    // When isLgeG3 is true the support layout is used: it gets a time but no
                    // category text, and applyHeadsUpSnooze later skips it, so it has no snooze
                    // action.
                    if (NotificationImageLoader.isLgeG3()) {
                        headsUpViews = new RemoteViews(builder.context.getPackageName(),
                                builder.notification.template.getHeadsUpSupportLayoutResId());
                        headsUpViews.setLong(MagazineResources.IdRes.mz_sdk_time, "setTime",
                                System.currentTimeMillis());
                    } else {
                        headsUpViews = new RemoteViews(builder.context.getPackageName(),
                                builder.notification.template.getHeadsUpLayoutResId());
                        headsUpViews.setTextViewText(MagazineResources.IdRes.mz_sdk_category,
                                builder.notification.content.category);
                    }
                    headsUpViews.setTextViewText(MagazineResources.IdRes.mz_sdk_description,
                            builder.notification.content.description);
                    headsUpViews.setImageViewResource(MagazineResources.IdRes.mz_sdk_app_icon,
                            builder.getAppIconResId());
                    headsUpViews.setImageViewUri(MagazineResources.IdRes.mz_sdk_icon,
                            builder.notification.content.iconUri);
                }
                notification.headsUpContentView = headsUpViews;
                // Without a heads-up view the extras get headsup = 0 instead of a snooze action.
                if (notification.headsUpContentView != null) {
                    NotificationBuilder.applyHeadsUpSnooze(builder.context, builder.transport, notification);
                } else {
                    notification.extras.putInt("headsup", 0);
                }
            }
        }

        // Show the notification
        registry.notificationManager.notify(notificationId, loadCount, notification);

        Logger.info(LOG_TAG, "Notification loaded, notification id: " + notificationId);

        ReportingManager.EventBuilder event = ReportingManager.startEvent(registry.context, "notificationImpression");
        event.put("notification_id", getContentId()).
                put("notification_name", name).
                put("template", template.name()).
                put("snoozed", Boolean.FALSE.toString()).
                send();

        // Postpone the dismissal
        registry.scheduleTimerDismiss(new NotificationDataTransport(this));

        // The timestamp is taken after posting, and the counter is advanced last, because the data
        // URI and the notify id above needed the old loadCount.
        lastLoadedMillis = System.currentTimeMillis();
        loadCount++;
        // Set that the notification is pending for its next load
        registry.new UpdateCountersTask(this).executeAsync();
    }

    @Override
    public final void onLoadFailed(Exception ex) {
        registry.loadingNotifications.remove(notificationId);
        // Special case for NoInternetException when the trigger is TIMER. We want to reschedule
        // to load the notification right after connectivity has appeared
        if (ex instanceof NoInternetException && trigger == Trigger.TIMER) {
            Logger.info(LOG_TAG, "Notification failed, reason: no connection, scheduling connection listener");
            // No failure event is sent in this case.
            registry.setConnectivityWaiting(true);
        } else {
            Logger.info(LOG_TAG, "Notification failed, reason: " + ex.getMessage());
            // The error key holds only the exception class; the message and the formatted
            // exception go only into the detail field, when Environment enables it.
            String mainErrorKey = "failed to load - " + ex.getClass().getCanonicalName();
            ReportingManager.EventBuilder evt = ReportingManager.startEvent(registry.context, "notificationFailure").
                    put("notification_id", getContentId()).
                    put("notification_name", name).
                    put("template", template.name()).
                    put("failure_error", mainErrorKey);
            Environment env = Environment.load(registry.context);
            if (env.notificationDetailedErrorReporting) {
                // A NoInternetException that reaches here came from a trigger other than TIMER,
                // and its detail text is marked that way.
                String detailsKey = ex instanceof NoInternetException
                        ? "failed to load_no connection allowed" + ReportingManager.formatException(ex)
                        : "failed to load" + ReportingManager.formatException(ex);
                evt.put("failure_detail", detailsKey);
            }
            evt.send();
        }
    }
}
