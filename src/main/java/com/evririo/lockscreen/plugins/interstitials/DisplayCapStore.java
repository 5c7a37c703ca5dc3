/*
 * Holds the app-wide interstitial display count and the date it records as first retrieval. Both
 * are cached in fields and each change is written to a private preferences file named after the
 * package plus "_interstitials". Alongside, it exposes three retry settings read through suppliers
 * at each call rather than cached here. The count and date are read from the file once in the
 * constructor, and later setters update the field and the file together.
 */
package com.evririo.lockscreen.plugins.interstitials;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Settings2;
import com.google.common.base.Supplier;

import java.util.Date;

/**
 * Utility class for store/restore global display cap state from app preferences
 */
public class DisplayCapStore {

    /**
     * Preference keys for the stored state. Renaming either one loses the values already saved on
     * devices.
     */
    private static final String KEY_FIRST_TIME = "interstitials.global_display_cap.first_time.key";
    private static final String KEY_CURRENT_VALUE = "interstitials.global_display_cap.current_value.key";

    private final Supplier<Boolean> retryOnLoadFailEnabled;
    private final Supplier<Boolean> reportRetryEnabled;
    private final Supplier<Integer> maxRetries;
    private final SharedPreferences sharedPreferences;

    private int displayCount;
    private Date firstRetrieval;

    public DisplayCapStore(final Context context) {
        // Defaults used when the preferences hold nothing: retry off, retry reporting off, and at
        // most 3 retries.
        this(Settings2.Preferences.newBooleanPreference(
                        context, R.string.interstitials_retry_failed_to_load_enable_key, false),
                Settings2.Preferences.newBooleanPreference(
                        context, R.string.interstitials_report_retry_failed_to_load_enable_key, false),
                Settings2.Preferences.newIntegerPreferenceInDefaultFile(context,
                        R.string.interstitials_retry_failed_to_load_max_value_key, 3),
                context.getSharedPreferences(
                        context.getPackageName() + "_" + "interstitials", Context.MODE_PRIVATE));
    }

    public DisplayCapStore(
            Supplier<Boolean> retryOnLoadFailEnabled,
            Supplier<Boolean> reportRetryEnabled,
            Supplier<Integer> maxRetries,
            final SharedPreferences sharedPreferences) {
        this.retryOnLoadFailEnabled = retryOnLoadFailEnabled;
        this.reportRetryEnabled = reportRetryEnabled;
        this.maxRetries = maxRetries;
        this.sharedPreferences = sharedPreferences;

        // The contains() check leaves firstRetrieval null when nothing was stored, instead of
        // building a Date at epoch 0 from the default.
        if (sharedPreferences.contains(KEY_FIRST_TIME)) {
            this.firstRetrieval = new Date(sharedPreferences.getLong(KEY_FIRST_TIME, 0));
        }
        // A missing count starts at 0.
        this.displayCount = sharedPreferences.getInt(KEY_CURRENT_VALUE, 0);
    }

    public boolean isRetryOnLoadFailEnabled() {
        return retryOnLoadFailEnabled.get();
    }

    public int getMaxRetries() {
        return maxRetries.get();
    }

    public boolean isReportRetryEnabled() {
        return reportRetryEnabled.get();
    }

    public void setDisplayCount(final int displayCount) {
        this.displayCount = displayCount;
        // apply() writes asynchronously, but the field is already updated, so getDisplayCount sees
        // the new value at once.
        sharedPreferences.edit()
                .putInt(KEY_CURRENT_VALUE, displayCount)
                .apply();
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setFirstRetrieval(@Nullable final Date firstRetrieval) {
        this.firstRetrieval = firstRetrieval;

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null date removes the key, so the next construction leaves firstRetrieval null again.
        if (firstRetrieval != null) {
            editor.putLong(KEY_FIRST_TIME, firstRetrieval.getTime());
        } else {
            editor.remove(KEY_FIRST_TIME);
        }
        editor.apply();
    }

    public Date getFirstRetrieval() {
        return firstRetrieval;
    }
}
