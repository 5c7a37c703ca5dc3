/*
 * Works out when the next delayed-activation alarm should fire and sets it. The schedule starts at
 * an initial time, the user-set time if one is stored and otherwise the first-open date, and holds
 * a configured number of events: the first after a configured number of minutes, the rest a fixed
 * interval apart, all three values read from the shared conditional preferences. scheduleNext acts
 * only while suspended mode is on, picks the earliest event still in the future and arms an alarm
 * for DELAYED_EVENT_NOTIFICATION_BAR. The remaining event times are computed once per instance and
 * reused.
 */
package com.evririo.lockscreen.delayedActivation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.component.ComponentsProvider;
import com.evririo.lockscreen.utils.Logger;

import java.util.Date;

class ActivationScheduler {
    private static final String TAG = ActivationScheduler.class.getSimpleName();
    private Context mContext;
    /**
     * Null until the first computeNextActivationTime call; then holds only the events that were
     * still in the future at that moment.
     */
    private long[] activationTimes = null;
    /**
     * Read once in the constructor, so a later saveInitialTime does not affect this instance; -1
     * when neither preference key is stored.
     */
    private long initialTime;
    private final ComponentsProvider storage;

    public ActivationScheduler(Context context) {
        mContext = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        initialTime = loadInitialTime(context, sharedPreferences);
        Logger.debug(TAG, "DelayedActivationEventsMaker() - initialApplicationTime = " + new Date(initialTime).toString());
        storage = Application.getInstance().getComponentProvider();
    }

    public int getFirstActivationMinutes(){
        return storage.conditionalPreferences.minutesTillFirstActivation.get();
    }

    public int getMinutesBetweenEvents() {
        return storage.conditionalPreferences.minutesBetweenActivations.get();
    }

    public int getIterationCount() {
        return storage.conditionalPreferences.numberOfIterations.get();
    }

    public static void saveInitialTime(Context context, SharedPreferences preferences, long changedInitialTime) {
        SharedPreferences.Editor editor = preferences.edit();
        Logger.debug(TAG, "saveChangedInitialTimeForActivationEvents() - save time by user: " + new Date(changedInitialTime).toString());
        // Stored under the user-set key, which loadInitialTime prefers over the first-open date
        // from then on; apply writes to disk asynchronously but updates the in-memory preferences
        // at once.
        editor.putLong(context.getString(R.string.delay_activation_initial_time_set_by_user_key),
                changedInitialTime);
        editor.apply();
    }

    public static long loadInitialTime(Context context, SharedPreferences preferences) {
        long initialTime;
        if(preferences.contains(Application.getInstance().getResources()
                .getString(R.string.delay_activation_initial_time_set_by_user_key))) {
            initialTime = preferences.getLong(context
                    .getString(R.string.delay_activation_initial_time_set_by_user_key),-1);
            Logger.debug(TAG, "getSuspendedTimeInitialTime() - return init time by user! " + new Date
                                                                                            (initialTime));
        } else {
            initialTime = preferences.getLong(context.getString(R.string
                    .first_application_open_date_key), -1);
        }


        return initialTime;
    }

    /**
     * Resets the three schedule values to those in string resources; a non-numeric resource throws
     * NumberFormatException. Call it before the first computeNextActivationTime on this instance,
     * since the times are cached after that.
     */
    public void loadDefaults(Context context) {
        int minutesTillFirstActivation = Integer.parseInt(context.getResources()
                .getString(R.string.delay_activation_minutes_till_first_activation));
        int minutesBetweenSuccessiveActivations = Integer.parseInt(context.getResources()
                .getString(R.string.delay_activation_minutes_between_successive_activations));
        int numberOfIterations = Integer.parseInt(context.getResources()
                .getString(R.string.delay_activation_number_of_iterations));

        storage.conditionalPreferences.minutesTillFirstActivation.set(minutesTillFirstActivation);
        storage.conditionalPreferences.minutesBetweenActivations.set(minutesBetweenSuccessiveActivations);
        storage.conditionalPreferences.numberOfIterations.set(numberOfIterations);
    }


    public void scheduleNext() {
        // With suspended mode off no alarm is set, so the chain of alarms, each of which calls
        // scheduleNext again, stops here.
        if(!Application.getInstance().getComponentProvider().appPreferences.suspendedMode.get()) {
            Logger.debug(TAG, "scheduleNextActivationEvent() - Suspended mode is OFF! Start is " +
                                        "Active! do NOT schedule another event!");
            return;
        }
        long nextActivationTime = computeNextActivationTime();
        // -1 means no event remains, and then nothing is scheduled.
        if(nextActivationTime != -1) {
            Logger.debug(TAG, "scheduleNextActivationEvent()- set next event to " + new Date(nextActivationTime).toString());
            new AlarmScheduler(mContext, DelayedActivationAction.DELAYED_EVENT_NOTIFICATION_BAR.getActionName(),
                    nextActivationTime).schedule();
        }
    }

    long computeNextActivationTime() {
        long nextActivationTime = -1;
        long currentTime = getCurrentTime();
        if (activationTimes == null) {
            refreshActivationTimes();
        }
        // Events were filtered when the array was filled, but the clock may have moved since, so
        // each is checked again against now and the first later one wins.
        for (long activationTime : activationTimes) {
            if (currentTime < activationTime) {
                Logger.debug(TAG, "scheduleNextActivationEvent() - next activation time: " + new Date(activationTime));
                nextActivationTime = activationTime;
                break;
            }
        }
        return nextActivationTime;
    }

    /**
     * Single source of now for both this search and countPastEvents; a subclass overriding it
     * shifts both together.
     */
    protected long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private void refreshActivationTimes() {
        int numberOfIterations = getIterationCount();
        int minutesTillFirstActivation = getFirstActivationMinutes();
        int minutesBetweenSuccessiveActivations = getMinutesBetweenEvents();

        fillActivationTimes(minutesToMillis(minutesTillFirstActivation), minutesToMillis
                (minutesBetweenSuccessiveActivations), numberOfIterations);
    }

    /**
     * Rebuilds the array with one entry per event still to come, numbered from the first event not
     * yet past. Example: initial time T, 60 minutes to the first event, 30 between, 3 iterations
     * and now T+100 min: two events are past, so the array holds only T+60+30*2 = T+120 min.
     */
    private void fillActivationTimes(long timeTillFirstActivation, long timeBetweenSuccessiveActivations, int numberOfIterations) {
        int numberOfPastEvents = countPastEvents(timeTillFirstActivation, timeBetweenSuccessiveActivations, numberOfIterations);
        int nRemainingAlarms = numberOfIterations - numberOfPastEvents;
        // With a negative iteration count, countPastEvents returns that same negative count, so
        // this size is 0 and no event is produced.
        activationTimes = new long[nRemainingAlarms];
        for (int i = 0; i < nRemainingAlarms; i++) {
            activationTimes[i] = initialTime +  timeTillFirstActivation + timeBetweenSuccessiveActivations * numberOfPastEvents;
            Logger.debug(TAG,"[" + i + "] " + activationTimes[i] + " , " + new Date(activationTimes[i]).toString());
            numberOfPastEvents++;
        }
    }

    /**
     * Returns the index of the first event strictly after now, which equals the number of events
     * at or before now, or numberOfIterations when every event has passed.
     */
    int countPastEvents(long timeTillFirstActivation, long timeBetweenSuccessiveActivations,
                                int numberOfIterations) {
        long currentTime = getCurrentTime();
        int numberOfPastEvents = numberOfIterations;
        for (int i = 0; i < numberOfIterations; i++) {
            if (currentTime < initialTime + timeTillFirstActivation + i * timeBetweenSuccessiveActivations) {
                numberOfPastEvents = i;
                break;
            }
        }
        return numberOfPastEvents;
    }

    long minutesToMillis(int minutes) {
        // Example: 90 minutes gives 60 * 90 * 1000 = 5,400,000 ms.
        return 60 * minutes * 1000;
    }

    /**
     * Clearing the flag makes every later scheduleNext return without setting an alarm.
     */
    public static void setSuspended(boolean isSuspended) {
        Application.getInstance().getComponentProvider().appPreferences.suspendedMode.set(isSuspended);
    }
}
