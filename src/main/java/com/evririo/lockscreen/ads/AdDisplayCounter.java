/*
 * Decides when the full-screen ad activity is launched from the lock screen. Each updateCounter
 * call from LockerActivity is dropped if a one-shot manual delay is pending or the stored delay
 * since the last ad has not passed. Otherwise it advances a shared counter toward a per-id
 * maximum, and reaching it while the locker is showing and a ready display state exists starts
 * AdActivity and resets the counter to 1. requestAd fetches the ad that fills displayState, and
 * the enabled flag is read lazily from preferences unless setEnabled set it first.
 */
package com.evririo.lockscreen.ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class decides when the ad is shown, following the counters and the delay
 * between ads.
 */
public class AdDisplayCounter {

    private static final String TAG = AdDisplayCounter.class.getSimpleName();

    private static AdDisplayCounter instance = new AdDisplayCounter();

    /**
     * Maximum counter value per counter id; seeded for id 1 from a resource on the first update if
     * nothing was set through setCounterMax.
     */
    private ConcurrentHashMap<Integer, Integer> counterMaxValues = new ConcurrentHashMap<>();
    private AdDisplayState displayState = null;
    /**
     * Null until first read from preferences in isEnabled or set through setEnabled.
     */
    private AtomicBoolean enabled = null;
    /**
     * One counter shared by all counter ids, starting at 1.
     */
    private AtomicInteger counter = new AtomicInteger(1);
    /**
     * -1 means not yet loaded; getDisplayIntervalMillis then reads it from resources.
     */
    private long displayIntervalMillis = -1;
    private AtomicBoolean manuallyDelayed = new AtomicBoolean(false);

    private AdDisplayCounter(){

    }

    public static AdDisplayCounter getInstance(){
        return instance;
    }

    public void updateCounter(LockerActivity activity, int counterId){
        if(null == activity) {
           Logger.debug(TAG, "Update counter called with null activity!");
           return;
        }

        // Consumes the delay flag: one update is skipped and the flag is cleared in the same
        // atomic step.
        if (manuallyDelayed.compareAndSet(true, false)) {
           Logger.debug(TAG, "Counter was manually delayed. Passing this update.");
           return;
        }

        long lastDisplayed = PreferenceManager.getDefaultSharedPreferences(activity).getLong("last_ad_display_time", 0);
        // The delay is stored in hours and defaults to 72, three days.
        long displayAdLimitation = PreferenceManager.getDefaultSharedPreferences(activity).getLong("delay_between_ads", TimeUnit.DAYS.toHours(3));

        // Converts hours to milliseconds. Example: a last display at time T with the 72 hour
        // default blocks updates until T plus 259,200,000 ms; with no stored time, 0 is used and
        // the check passes.
        if(System.currentTimeMillis() < lastDisplayed + (displayAdLimitation * 60 * 60 * 1000)) {
            Logger.debug(TAG, "The delay between ads has not passed yet. Passing this update.");
            return;
        }

        // Called for its side effect of loading the enabled flag, which enabled.get() below needs
        // to be non-null.
        isEnabled(activity);

        if (counterMaxValues.isEmpty()) {
            counterMaxValues.put(1, activity.getResources().getInteger(R.integer.ad_default_max_value_for_counter));
        }

        Logger.debug(TAG, "updateCounter: activity: " + activity + "; counterId: " + counterId);
        Logger.debug(TAG, "isEnabled: " + enabled.get() + "\ncouter: " + counter.get());

        if(enabled.get()) {
            // Because the conditions short-circuit, the counter is compared and reset only while
            // the locker is showing. Example with a maximum of 3: updates move it from 1 to 2 and
            // from 2 to 3, and the next update at 3 launches the ad and resets it to 1.
            if (activity != null
            		&& LockerActivity.isShowing()
                    && counter.compareAndSet(counterMaxValues.get(counterId), 1)
                    && null != displayState
                    && displayState.readyToShow) {

                activity.startActivityForResult(new Intent(activity, AdActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET),-1);
            } else if (!Integer.valueOf(counter.get()).equals(counterMaxValues.get(counterId))) {
                counter.incrementAndGet();
            	Logger.debug(TAG, "counter after increment: " + counter.get());
            }
        } 
    }

    /**
     * Fetches the server's image ad off the main thread (the request blocks on the network) while
     * ads are enabled; the request hands the ad to {@link #setDisplayState}.
     */
    public void requestAd(Context context) {
        if (isEnabled(context)) {
            ExecutorsController.INSTANCE.runOnNonUiThread(new AdServerRequest(context.getApplicationContext(),
                    context.getResources().getDisplayMetrics()));
        }
    }

    private boolean isEnabled(Context context) {
        if(null == enabled) {
            enabled = new AtomicBoolean(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_ad_enabled",
                    context.getResources().getBoolean(R.bool.is_ad_enabled_by_default)));
        }
        return enabled.get();
    }

    public AdDisplayState getDisplayState() {
        return displayState;
    }

    public void setDisplayState(AdDisplayState displayState) {
        this.displayState = displayState;
    }

    /**
     * Creates the flag on first use, so a value set here is not replaced by the preference read in
     * isEnabled.
     */
    public void setEnabled(boolean enabled){
        if(null == this.enabled)
            this.enabled = new AtomicBoolean(enabled);
        else
            this.enabled.set(enabled);
    }

    public void setDisplayIntervalMillis(long interval){
        this.displayIntervalMillis = interval;
    }

    public long getDisplayIntervalMillis(Resources resources){
        if(this.displayIntervalMillis == -1){
            this.displayIntervalMillis = resources.getInteger(R.integer.ad_display_interval_in_millis);
        }
        return this.displayIntervalMillis;
    }

    public void setCounterMax(int counterId, int newVal){
        this.counterMaxValues.put(counterId, newVal);
    }

    public interface AdDisplayListener {

        void onAdShown();

        void onAdHidden();
    }
}
