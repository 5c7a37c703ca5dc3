/*
 * Limits how often notifications may appear, using two checks. One is a daily cap counted in a
 * persisted counter that resets on a new calendar day; the other is a minimum gap measured from
 * the last markIntervalStart time. Limits are read through Suppliers on each call, so changed
 * preferences take effect without rebuilding the object. Callers check isDailyLimitReached and
 * isWithinInterval before showing, then call incrementDailyCount and markIntervalStart to record a
 * shown notification.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Settings2.Preference2;
import com.evririo.lockscreen.utils.Settings2.Preferences;
import com.google.common.base.Supplier;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationLimiter {

    private final Supplier<Integer> maxPerDay;
    private final Supplier<Integer> intervalMinutes;
    private final Supplier<Integer> retryIntervalMinutes;
    private final Supplier<Boolean> retryReportEnabled;
    private final Supplier<Boolean> cachingEnabled;

    private final Preference2<Integer> dailyCount;
    private final Preference2<Long>    dailyCountDate;
    private final Preference2<Long>    lastIntervalTime;


    public NotificationLimiter(final Context context) {
        // Defaults are 15 per day, a 20 minute interval, a 0 minute retry interval, retry
        // reporting and caching off, and a zeroed counter and timestamps.
        this(Preferences.newIntegerPreferenceInDefaultFile(context, R.string
                        .notifications_notices_per_day_max_value_key, 15),
                Preferences.newIntegerPreferenceInDefaultFile(context, R.string
                        .notifications_notices_interval_max_value_key, 20),
                Preferences.newIntegerPreferenceInDefaultFile(context, R.string
                        .notifications_notices_no_network_retry_interval_max_value_key, 0),
                Preferences.newBooleanPreference(context, R.string
                        .notifications_notices_no_network_retry_report_enable_key, false),
                Preferences.newBooleanPreference(context, R.string
                        .notifications_notices_caching_enable_key, false),
                Preferences.newIntegerPreferenceInDefaultFile(context,
                        R.string.notifications_notices_per_day_current_count_key, 0),
                Preferences.newLongPreference(context,
                        R.string.notifications_notices_per_day_last_notification_time_key, 0L),
                Preferences.newLongPreference(context,
                        R.string.notifications_notices_interval_last_notification_time_key, 0L));

    }

    public NotificationLimiter(Supplier<Integer> maxPerDay, Supplier<Integer> intervalMinutes,
                               Supplier<Integer> retryIntervalMinutes, Supplier<Boolean> retryReportEnabled, Supplier<Boolean>
                                       cachingEnabled, Preference2<Integer> dailyCount, Preference2<Long>
                                       dailyCountDate, Preference2<Long> lastIntervalTime) {
        this.maxPerDay = maxPerDay;
        this.intervalMinutes = intervalMinutes;
        this.retryIntervalMinutes = retryIntervalMinutes;
        this.retryReportEnabled = retryReportEnabled;
        this.cachingEnabled = cachingEnabled;
        this.dailyCount = dailyCount;
        this.dailyCountDate = dailyCountDate;
        this.lastIntervalTime = lastIntervalTime;
    }


    public boolean isDailyLimitReached() {
        int max = getMaxPerDay();
        // A negative maximum blocks everything, and 0 also blocks because the count is never below
        // 0. Example: with a max of 15 and 15 already shown today, this returns true.
        return max < 0 || getDailyCount() >= max;
    }

    public boolean isWithinInterval() {
        // Converts minutes to milliseconds. With 20 minutes the gap is 1,200,000 ms, so a mark at
        // time T keeps this true until T + 1,200,000.
        final long intervalMillis = 60000L * getIntervalMinutes();
        return lastIntervalTime.get().longValue() + intervalMillis > System.currentTimeMillis();
    }

    public void markIntervalStart() {
        lastIntervalTime.set(System.currentTimeMillis());
    }


    public int getMaxPerDay() {
        return maxPerDay.get().intValue();
    }

    public int getIntervalMinutes() {
        return intervalMinutes.get().intValue();
    }

    public int getRetryIntervalMinutes() {
        return retryIntervalMinutes.get().intValue();
    }

    public boolean isRetryReportEnabled() {
        return retryReportEnabled.get();
    }

    public boolean isCachingEnabled() {
        return cachingEnabled.get();
    }

    protected int getDailyCount() {
        // A stale count is reset first, so a value from a previous day reads as 0.
        resetDailyCountIfNewDay();

        return dailyCount.get().intValue();
    }

    private void resetDailyCountIfNewDay() {

        // A zero count needs no reset, which also skips the date check before the first increment.
        if (dailyCount.get().intValue() == 0) {
            return;
        }

        // Days are compared as day-month-year strings in the default time zone, so a different
        // string means a new day, even one minute past midnight.
        SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy", Locale.US);

        String date = fmt.format(new Date(dailyCountDate.get().longValue()));
        String now = fmt.format(new Date(System.currentTimeMillis()));

        if (!date.equals(now)) {
            dailyCount.set(0);
        }
    }


    public void incrementDailyCount() {
        // Reading through getDailyCount resets yesterday's count first, so the first notification
        // of a new day stores 1. The date records this increment's time, which is what the next
        // reset compares against.
        dailyCount.set(getDailyCount() + 1);
        dailyCountDate.set(System.currentTimeMillis());
    }
}
