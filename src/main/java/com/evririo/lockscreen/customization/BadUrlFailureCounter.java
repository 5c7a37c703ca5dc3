/*
 * Counts consecutive failures and remembers when the current run of failures began, keeping both
 * values in private shared preferences so they carry over to new instances and process restarts.
 * The constructor reloads the stored values. recordFailure adds one failure and saves, the two
 * threshold checks compare the counts against the limits given at construction, and reset zeroes
 * both values and deletes the stored keys.
 */
package com.evririo.lockscreen.customization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evririo.lockscreen.utils.Logger;

public class BadUrlFailureCounter {
    
    private final String TAG = BadUrlFailureCounter.class.getSimpleName();
    /**
     * Milliseconds, because it is compared against differences of System.currentTimeMillis values.
     */
    private final long timePeriodThreshold;
    private final int failuresThreshold;
    
    private SharedPreferences mSharedPreferences;
    /**
     * The value 0 marks "no run started": recordFailure sets a start time only while it is 0, and
     * reset puts it back to 0.
     */
    private long timePeriodStartTime;
    private int consecutiveFailures;
    
    public BadUrlFailureCounter(Context context, int failuresThreshold, long timePeriodThreshold) {
        this.failuresThreshold = failuresThreshold;
        this.timePeriodThreshold = timePeriodThreshold;
        mSharedPreferences = context.getSharedPreferences("bad_url_handler_sp_key", Context.MODE_PRIVATE);
        loadCounters();
    }
    
    public boolean isFailuresThresholdPassed() {
        // Example: with a threshold of 3, the third recordFailure call makes 3 >= 3, so this
        // returns true until reset.
        boolean isNumFailuresThresholdPassed = consecutiveFailures >= failuresThreshold;
        Logger.debugFormat(TAG,
                "mNumConsecutiveFailures = %s, mNumFailuresThreshold = %S, isNumFailuresThresholdPassed = %s",
                consecutiveFailures,
                failuresThreshold, isNumFailuresThresholdPassed);
        return isNumFailuresThresholdPassed;
    }
    
    public boolean isTimePeriodThresholdPassed() {
        long currentTime = System.currentTimeMillis();
        // After reset the start is 0, so the difference is the whole current epoch time and this
        // is true for any ordinary threshold until recordFailure sets a new start.
        boolean isTimePeriodThresholdPassed = (currentTime - timePeriodStartTime) >= timePeriodThreshold;
        Logger.debugFormat(TAG,
                "currentTime = %s, timePeriodStartTIme = %s, mTimePeriodThreshold = %s, isTimePeriodThresholdPassed = %S",
                currentTime, timePeriodStartTime, timePeriodThreshold, isTimePeriodThresholdPassed);
        return isTimePeriodThresholdPassed;
    }
    
    public long getTimePeriodThreshold() {
        return timePeriodThreshold;
    }
    
    public int getConsecutiveFailures() {
        return consecutiveFailures;
    }
    
    public void recordFailure() {
        // Only the first failure of a run fixes the start time, so the period is measured from
        // that failure and not from the latest one.
        if (timePeriodStartTime == 0) {
            timePeriodStartTime = System.currentTimeMillis();
        }
        consecutiveFailures++;
        Logger.debugFormat(TAG,"counter status: mNumConsecutiveFailures = %s, mTimePeriodStartTime = %s",
                consecutiveFailures, timePeriodStartTime);
        // apply writes in the background, so the stored copy may lag the fields briefly.
        persistCounters();
    }
    
    public void reset() {
        consecutiveFailures = 0;
        timePeriodStartTime = 0;
        clearPersistedCounters();
        Logger.d(TAG, "counters reset");
    }
    
    private void clearPersistedCounters() {
        Editor edit = mSharedPreferences.edit();
        edit.remove("time_period_start_time_key");
        edit.remove("n_consecutive_bad_url_failures_key");
        edit.apply();
    }
    
    private void persistCounters() {
        Editor edit = mSharedPreferences.edit();
        edit.putLong("time_period_start_time_key", timePeriodStartTime);
        edit.putInt("n_consecutive_bad_url_failures_key", consecutiveFailures);
        edit.apply();
    }
    
    private void loadCounters() {
        consecutiveFailures = mSharedPreferences.getInt("n_consecutive_bad_url_failures_key", 0);
        long currentTime = System.currentTimeMillis();
        // If no start time was stored, the load time is used instead of 0, so recordFailure keeps
        // that value and the period runs from construction.
        timePeriodStartTime = mSharedPreferences.getLong("time_period_start_time_key", currentTime);
    }

}
