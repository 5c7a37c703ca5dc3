/*
 * Wraps AlarmManager to set or cancel a one-shot RTC_WAKEUP alarm that broadcasts the given action
 * to DelayedActivationBroadcastReceiver.
 */
package com.evririo.lockscreen.delayedActivation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.utils.Logger;

import java.util.Date;

public class AlarmScheduler {
    private static final String TAG = AlarmScheduler.class.getSimpleName();
    private long triggerTime;
    private String mAction;
    private Context mContext;

    public AlarmScheduler(Context context, String action, long triggerTime) {
        mContext = context;
        mAction = action;
        this.triggerTime = triggerTime;
    }

    public void schedule() {
        PendingIntent alarmIntent = buildPendingIntent();
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context
                .ALARM_SERVICE);
        Logger.debug(TAG, "setDelayActivation() -  setting next activation event to: " +
                                triggerTime + " which is : " + new Date( triggerTime ).toString() );
        // RTC_WAKEUP counts wall-clock milliseconds and wakes the device; from API 19 set is
        // inexact, so delivery may come somewhat after triggerTime.
        manager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
    }

    public void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling needs only an equal PendingIntent, so the trigger time given to the
        // constructor plays no part here.
        alarmManager.cancel(buildPendingIntent());
    }

    private PendingIntent buildPendingIntent() {
        Intent intent = new Intent(mContext, DelayedActivationBroadcastReceiver.class);
        intent.setAction(mAction);
        // Request code 0 with the same component and action yields the same PendingIntent each
        // time, so scheduling an action again replaces its previous alarm instead of adding one,
        // and cancel can find it.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
