/*
 * Decides when a rate-us screen may be shown and records the user's answers in default
 * SharedPreferences, under keys named by string resources. The constructor seeds the countdown
 * timestamp once. createRateUsIntent returns an intent only when shouldShowRateUs passes three
 * checks in order: allowed by settings and flags, enough days since the countdown start, and the
 * per-day trigger count reaching its threshold. postponeRateUs, disableRateUs, markVersionRated
 * and checkVersionUpgrade change the flags and countdown those checks read, and openMarket chooses
 * between two store-opening routes.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;

public class SmartRateUsManager {
    private static final String TAG = SmartRateUsManager.class.getName();
    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Reloaded on each shouldShowRateUs call, and isRateUsAllowed and hasCountdownPassed read it,
     * so it has to be loaded before either runs.
     */
    private SmartRateUsSettings smartRateUsSettings;

    public SmartRateUsManager(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String timestampKey = mContext
                .getString(R.string.smart_rate_us_countdown_timestamp_key);
        // Written only when missing, so creating a new manager never restarts an existing
        // countdown.
        if (!mPreferences.contains(timestampKey)) {
            mPreferences.edit().putLong(timestampKey, System.currentTimeMillis()).apply();
        }
    }

    public Intent createRateUsIntent() {
        Intent rateUsIntent = null;
        // Returns null when the popup should not show, so callers must check for null.
        if (shouldShowRateUs()) {
            rateUsIntent = new Intent(mContext, SmartRateUsDialog.class);
            rateUsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return rateUsIntent;
    }

    /**
     * Obtains a {@link SmartRateUsSettings} and checks if the conditions are
     * met to show RateUs popup
     */
    private boolean shouldShowRateUs() {
        boolean shouldShow = false;
        smartRateUsSettings = SmartRateUsSettings.restoreSettingsFromPersistent(mContext);
        if (isRateUsAllowed()) {
            // Truncating to whole days makes every comparison below work in day steps.
            long now = truncateToDay(System.currentTimeMillis());
            if (hasCountdownPassed(now)) {
                shouldShow = true;
                String timestampKey = mContext
                        .getString(R.string.smart_rate_us_start_displayed_counter_timestamp_key);
                String countKey = mContext
                        .getString(R.string.smart_rate_us_start_displayed_count_per_day_key);
                long lastShowTimestamp = truncateToDay(mPreferences.getLong(timestampKey,
                        now));
                int triggeredCount = 1;
                SharedPreferences.Editor edit = mPreferences.edit();
                // Counts how many times the check has passed the countdown today, starting at 1.
                triggeredCount = mPreferences.getInt(countKey, triggeredCount);
                // A new day, or no stored day, resets the count to 1 and records today.
                if (now != lastShowTimestamp || !mPreferences.contains(timestampKey)) {
                    edit.putLong(timestampKey, now);
                    triggeredCount = 1;
                }
                // With a threshold of 3, the first trigger of a day (count 1) and the second
                // (count 2) do not show, and the third (count 3) shows. The count still goes up
                // after each check, so later triggers that day also show.
                if (triggeredCount < smartRateUsSettings.getAppearanceThresholdInDate()) {
                    Logger.debug(TAG, "Smart Rate us can't be shown on homescreen, number of trigger = "
                            + triggeredCount);
                    shouldShow = false;
                }
                triggeredCount++;
                edit.putInt(countKey, triggeredCount);
                edit.apply();
            }
        }
        return shouldShow;
    }

    private boolean hasCountdownPassed(long now) {
        boolean hasPassed = false;
        // A missing timestamp counts as now, so the countdown has not passed unless the interval
        // is 0.
        long countdownTimestamp = mPreferences.getLong(mContext
                .getString(R.string.smart_rate_us_countdown_timestamp_key), System
                .currentTimeMillis());
        countdownTimestamp = truncateToDay(countdownTimestamp);
        int laterCount = mPreferences.getInt(mContext
                .getString(R.string.smart_rate_us_later_count_key), 0);
        // Without any postponing, the wait is the first-appearance delay. After postponing it is
        // laterCount × factor + 1 days; for example, 2 postpones with factor 3 give 7 days.
        int interval = laterCount > 0 ? (laterCount
                * smartRateUsSettings.getLaterFormulaFactor()) + 1 : smartRateUsSettings
                .getFirstAppearanceDelay();
        // 86400000 ms is one day. With a countdown day D and an interval of 7, the check passes
        // from D + 7 days on.
        if (now >= countdownTimestamp + 86400000L * interval) {
            hasPassed = true;
        } else {
            Logger.debug(TAG, "Smart Rate us can't be shown on homescreen, "
                    + "required number of days haven't passed, "
                    + "interval_value = " + interval + ", "
                    + "is_postponed_to_later = " + (laterCount > 0 ? true : false));
        }
        return hasPassed;
    }

    private boolean isRateUsAllowed() {
        boolean masterEnable = smartRateUsSettings.isEnabledInHomesScreen();
        boolean noThanks = mPreferences.getBoolean(mContext
                .getString(R.string.smart_rate_us_no_thanks_clicked_key), false);
        boolean isVersionRated = mPreferences.getBoolean(mContext
                .getString(R.string.smart_rate_us_is_version_rated_key), false);
        Logger.debug(TAG, "Smart Rate us: master_enable = " + masterEnable
                + ", no_thanks = " + noThanks
                + ", user_already_rated = " + isVersionRated);
        // All three must hold: enabled by settings, "no thanks" never clicked, and this version
        // not marked rated.
        return masterEnable && !noThanks && !isVersionRated;
    }

    private long truncateToDay(long time) {
        long c = 24 * 60 * 60 * 1000;
        // Integer division drops the time of day, rounding a non-negative timestamp down to the
        // start of its day counted from the epoch.
        return (time / c) * c;
    }

    public static void openMarket(Context context) {
        String packageName = context.getPackageName();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String isMarketDepends = preferences.getString("marketUseGoogle",
                context.getResources().getString(R.string.config_customization_MARKET_USE_GOOGLEPLAY));
        // The setting is stored as a string; Boolean.valueOf is true only for "true" in any letter
        // case.
        boolean marketDepends = Boolean.valueOf(isMarketDepends);
        String isMarketRatingMinisite = preferences.getString("market_use_rating",
                context.getResources().getString(R.string.config_customization_RATE_US_USE_MARKET_OR_MINISITE));
        boolean ratingMinisite = Boolean.valueOf(isMarketRatingMinisite);

        // The store page opens only when both settings are true; otherwise the rate-app route is
        // used.
        if (marketDepends && ratingMinisite) {
            AppUtils.openMarket(context, packageName);
        } else {
            AppUtils.openRateApp(context, packageName);
        }
    }

    public static void postponeRateUs(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String laterKey = context.getString(R.string.smart_rate_us_later_count_key);
        String timestampKey = context
                .getString(R.string.smart_rate_us_countdown_timestamp_key);
        int laterCount = preferences.getInt(laterKey, 0);
        SharedPreferences.Editor edit = preferences.edit();
        // The pre-increment stores the new count and logs it, and resetting the timestamp restarts
        // the countdown from now with a longer interval.
        edit.putInt(laterKey, ++laterCount);
        edit.putLong(timestampKey, System.currentTimeMillis());
        edit.apply();
        Logger.debug(TAG, "Smart rate us postponed to later, current later value = "
                + laterCount);
    }

    public static void disableRateUs(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String noThanksKey = context.getString(R.string.smart_rate_us_no_thanks_clicked_key);
        // Once set, isRateUsAllowed returns false, and checkVersionUpgrade does not clear this
        // flag.
        preferences.edit().putBoolean(noThanksKey, true).apply();
        Logger.debug(TAG, "No Thanks clicked, smart rate us won't be shown anymore");
    }

    public static void markVersionRated(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String isVersionRatedKey = context
                .getString(R.string.smart_rate_us_is_version_rated_key);
        preferences.edit().putBoolean(isVersionRatedKey, true).apply();
    }

    public static void checkVersionUpgrade(String oldVersion, String newVersion, Context context) {
        // Only the part before the first dot is compared. For example, "3.9" to "4.0" resets the
        // state, but "3.1" to "3.2" does not. A part that is not a number throws
        // NumberFormatException, which is logged.
        String[] oldVersionSplit = oldVersion.split("\\.");
        String[] newVersionSplit = newVersion.split("\\.");
        if (oldVersionSplit.length != 0 && newVersionSplit.length != 0) {
            try {
                int oldMajorVersion = Integer.valueOf(oldVersionSplit[0]);
                int newMajorVersion = Integer.valueOf(newVersionSplit[0]);
                if (newMajorVersion > oldMajorVersion) {
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    SharedPreferences.Editor edit = preferences.edit();
                    // A major upgrade restarts the countdown from now, clears postpones and the
                    // rated flag, and sets the start-updated flag.
                    edit.putLong(context.
                            getString(R.string.smart_rate_us_countdown_timestamp_key),
                            System.currentTimeMillis());
                    edit.putInt(context.getString(R.string.smart_rate_us_later_count_key), 0);
                    edit.putBoolean(context.getString(R.string.smart_rate_us_is_version_rated_key),
                            false);
                    edit.putBoolean(context.getString(R.string.smart_rate_us_is_start_updated_key),
                            true);
                    edit.apply();
                    Logger.debug(TAG, "Version upgrade registered, reactivate smart rate us");
                }
            } catch (NumberFormatException ex) {
                Logger.error(TAG, ex.getMessage());
            }
        }
    }
}
