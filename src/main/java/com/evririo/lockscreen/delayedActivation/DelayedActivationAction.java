/*
 * Dispatch table for delayed-activation broadcasts: each constant pairs an intent action string
 * with an execute handler and an analytics report step, and createAction picks the constant whose
 * action name matches an incoming intent. The notification-bar alarm shows the activation
 * notification and re-arms the next alarm through ActivationScheduler, and boot completion re-arms
 * it too. Clicking the notification, pressing the app icon or a setter with zero iterations ends
 * suspended mode after pending alarms are cancelled. Start counting clears the first-open date and
 * switches to passive mode.
 */
package com.evririo.lockscreen.delayedActivation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ActivationMode;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.component.ComponentsProvider;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;

import java.util.Date;

public enum DelayedActivationAction {
    /**
     * Reached when the alarm set by ActivationScheduler fires, since that alarm carries this
     * action.
     */
    DELAYED_EVENT_NOTIFICATION_BAR("delayed_event_notification_bar") {
        @Override
        public void execute(Context context, Intent intent) {
            // When more than 20 days have passed since the initial time, it is moved to now and
            // this round shows no notification; the next alarm is then counted from the new time.
            if(!saveChangedTimeIfNeeded(context)) {
                Logger.debug(TAG, "DELAYED_EVENT_NOTIFICATION_BAR - set status bar notification!");
                ActivationNotification.showActivationNotification(context);
            }
            // The new scheduler reads the initial time in its constructor, after the apply above
            // has already updated the in-memory preferences, so it sees the reset value.
            new ActivationScheduler(context).scheduleNext();
        }

        @Override
        public void report(Context context) {
            GA.getInstance(context).reportNotificationReceived(context.getString(R.string
                                                                                .delay_activation_notification_bar_title));
        }
    },

    DELAYED_EVENT_USER_ACTION_DELETE_NOTIFICATION("com.evririo.lockscreen" +
                                                        ".DELETE_ACTIVATION_NOTIFICATION_BAR_MESSAGE") {
        @Override
        public void execute(Context context, Intent intent) {
            //do nothing..
        }

        @Override
        public void report(Context context) {
            GA.getInstance(context).reportNotificationCleared(context.getString(R.string
                                                                                .delay_activation_notification_bar_title));
        }
    },

    /**
     * Alarms do not survive a reboot, so each boot clears any leftover alarm and arms the next one
     * again.
     */
    ACTION_BOOT_COMPLETED(Intent.ACTION_BOOT_COMPLETED) {
        @Override
        public void execute(Context context, Intent intent) {
            ActivationMode activationMode = Application.getInstance().getActivationMode();
            // A device still in passive mode at boot is switched to suspended mode with reporting
            // on, and its first-open date is recorded.
            if(ActivationMode.PASSIVE.equals(activationMode)) {
                Logger.debug(TAG, "ACTION_BOOT_COMPLETED - call setLockerEnabled() with " +
                                            "SUSPENDED mode and toReport = true!");
                Application.getInstance().setLockerEnabled(ActivationMode.SUSPENDED, Application.From
                        .SUSPENDED_MODE, true);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                Application.getInstance().recordFirstOpenDate(sharedPreferences);
            }
            //just to make sure old scheduled events are deleted.
            clearAlarmManagerDelayActivationPendingIntents(context);

            //schedule next DELAYED alarm.
            new ActivationScheduler(context).scheduleNext();
        }

        @Override
        public void report(Context context) {
            //no need to report about this event.
        }
    },

    /**
     * Opening the locker from the notification: the notification and pending alarm go away,
     * suspended mode is cleared and LockerActivity starts.
     */
    ACTION_ENABLE_START_FROM_ACTIVATION_INTENT("com.evririo.lockscreen" +
                                                       ".ENABLE_START_FROM_ACTIVATION_INTENT") {
        @Override
        public void execute(Context context, Intent intent) {
            ActivationNotification.cancelActivationNotification(context);
            clearAlarmManagerDelayActivationPendingIntents(context);
            activateStart(context);
        }

        @Override
        public void report(Context context) {
            GA.getInstance(context).reportNotificationClicked(context.getString(R.string
                                                                                .delay_activation_notification_bar_title));
        }
    },

    DELAYED_ACTIVATION_FROM_SETTER("com.evririo.lockscreen.DELAYED_ACTIVATION_SETTER") {
        @Override
        public void execute(Context context, @NonNull Intent intent) {
            // A missing extra counts as enabled.
            boolean isSetterEnabled = intent.getBooleanExtra("delay_activation_from_setter_is_enable_key", true);
            handleDelayedActivationSetter(context, isSetterEnabled);
        }

        @Override
        public void report(Context context) {
            //do nothing
        }
    },

    /**
     * Ends the delayed cycle: with suspended mode off, any later scheduleNext returns without
     * setting an alarm.
     */
    USER_PRESSED_APP_ICON("com.evririo.lockscreen.USER_PRESSED_APP_ICON") {
        @Override
        public void execute(Context context, Intent intent) {
            ActivationNotification.cancelActivationNotification(context);
            clearAlarmManagerDelayActivationPendingIntents(context);
            ActivationScheduler.setSuspended(false);
        }

        @Override
        public void report(Context context) {
            //do nothing
        }
    },

    START_ACTIVATION_INTENT("com.evririo.lockscreen.DELAYED_ACTIVATION_START_COUNTING_INTENT_KEY") {
        @Override
        public void execute(Context context, Intent intent) {
            // Removing the first-open date makes loadInitialTime return -1, unless a user-set time
            // exists, until a new date is stored.
            resetFirstRunDate(context);
            Logger.debug(TAG, "START_ACTIVATION_INTENT - set suspended mode to PASSIVE mode!");
            Application.getInstance().setLockerEnabled(ActivationMode.PASSIVE, Application.From
                    .SUSPENDED_MODE, false);

        }

        private void resetFirstRunDate(Context context) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Logger.debug(TAG, "resetFirstRunDate() - starts..");
            editor.remove(context.getString(R.string.first_application_open_date_key));
            editor.apply();
        }

        @Override
        public void report(Context context) {
            //do nothing
        }
    },

    /**
     * Fallback for any intent whose action matches no other constant, including a null action.
     */
    EMPTY_ACTION("") {
        @Override
        public void execute(Context context, Intent intent) {

        }

        @Override
        protected String getActionName() {
            return name();
        }

        @Override
        public void report(Context context) {
            //do nothing
        }
    };

    private static final String TAG = DelayedActivationAction.class.getSimpleName();
    private static final long DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;

    public static DelayedActivationAction createAction(Intent intent) {
        String action = intent.getAction();
        for(DelayedActivationAction delayedActivationAction : DelayedActivationAction.values()) {
            // equals is called on the action name, never on the intent's action, so a null action
            // simply fails every match.
            if (delayedActivationAction.getActionName().equals(action)) {
                return delayedActivationAction;
            }
        }
        return EMPTY_ACTION;
    }

    private final String actionName;

    DelayedActivationAction(String actionName) {
        this.actionName = actionName;
    }

    public abstract void execute(Context c, Intent delayAlertIntent);

    public abstract void report(Context c);

    protected String getActionName() {
        return actionName;
    }

    private static void clearAlarmManagerDelayActivationPendingIntents(Context applicationContext) {
        // Only the action must match the alarm that scheduleNext sets, so the -1 trigger time is
        // never used.
        AlarmScheduler alarmScheduler = new AlarmScheduler(applicationContext, DELAYED_EVENT_NOTIFICATION_BAR
                .getActionName(), -1);
        alarmScheduler.cancel(applicationContext);
    }

    private static void activateStart(Context context) {
        Application.getInstance().getComponentProvider().appPreferences.suspendedMode.set(false);
        Intent intent = new Intent(context, LockerActivity.class);
        // Starting an activity from a non-Activity context, such as a receiver's, requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Clears the notification and any pending alarm first, then decides from the stored iteration
     * count, which updatePersistentStorage writes before sending this broadcast.
     */
    private static void handleDelayedActivationSetter(Context context, boolean isSetterEnabled) {
        ActivationNotification.cancelActivationNotification(context);
        clearAlarmManagerDelayActivationPendingIntents(context);

        ActivationScheduler eventsMaker = new ActivationScheduler(context);
        int iterations = eventsMaker.getIterationCount();
        // Zero iterations ends suspended mode whether or not the setter is enabled, since this
        // test comes first.
        if (iterations == 0) {
            ActivationScheduler.setSuspended(false);
        }else if(!isSetterEnabled) {
            // A disabled setter restores the resource defaults before scheduling; this instance
            // has not cached its times yet, so the defaults take effect.
            eventsMaker.loadDefaults(context);
            eventsMaker.scheduleNext();
        } else if (iterations > 0) {
            int delayBetweenEvents = eventsMaker.getMinutesBetweenEvents();
            int minutesTillActivation = eventsMaker.getFirstActivationMinutes();
            Logger.debug(TAG, "handleDelayedActivationSetter() - calling " +
                    "scheduleNextActivationEvent(): " +
                    "iterations = " + iterations + " , delayBetweenEvents = " + delayBetweenEvents +
                                                    " , till first activation = " + minutesTillActivation);
            eventsMaker.scheduleNext();
        }
    }

    /**
     * Resets the initial time to now when more than 20 days have passed since it.
     *
     * @return true if the initial time was reset
     */
    private static boolean saveChangedTimeIfNeeded(Context context) {
        ComponentsProvider componentsProvider = Application.getInstance().getComponentProvider();
        context = context.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no date stored this is -1, so the difference exceeds 20 days (1,728,000,000 ms) and
        // the initial time is set to now.
        long initialTime = ActivationScheduler.loadInitialTime(context, preferences);
        long currentTime = System.currentTimeMillis();
        Logger.debug(TAG, "saveChangedTimeIfNeeded() - initialTime = " + new Date(initialTime).toString() +
                        " currentTime = " + new Date(currentTime).toString());
        boolean saved = false;
        if (currentTime - initialTime > 20 * DAY_IN_MILLIS) {
            ActivationScheduler.saveInitialTime(context, preferences, currentTime);
            saved = true;
        }
        return saved;
    }
}
