/*
 * Dispatches each received intent to the matching DelayedActivationAction, running its handler and
 * then its analytics report. The static helpers send implicit broadcasts carrying only an action
 * string, so they reach whichever receivers are registered for that action.
 */
package com.evririo.lockscreen.delayedActivation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.utils.Logger;

/**
 * A broadcast receiver that "wakes" the application when the scheduled events are triggered
 */
public class DelayedActivationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = DelayedActivationBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive( Context context, Intent intent )
    {
        Logger.debug(TAG,  "onReceive() - start..");

        DelayedActivationAction action = DelayedActivationAction.createAction(intent);

        Logger.debugFormat(TAG, "onReceive() - action = %s , intent = %s", action, intent);

        // Handling comes before reporting, so an exception in execute skips the report; an
        // unmatched intent runs EMPTY_ACTION's no-op pair.
        action.execute(context, intent);
        action.report(context);
    }

    public static void sendDelayedActivationSetter(Context context, boolean isEnabled) {
        Intent alertIntent = new Intent(DelayedActivationAction.DELAYED_ACTIVATION_FROM_SETTER.getActionName());
        // This extra key must match the one read by DELAYED_ACTIVATION_FROM_SETTER, which treats a
        // missing value as enabled.
        alertIntent.putExtra("delay_activation_from_setter_is_enable_key", isEnabled);
        context.sendBroadcast(alertIntent);
    }

    public static void sendUserPressedAppIcon(Context context) {
        Intent alertIntent = new Intent(DelayedActivationAction.USER_PRESSED_APP_ICON.getActionName());
        context.sendBroadcast(alertIntent);
    }

    public static void sendStartCountingIntent(Context context) {
        Intent alertIntent = new Intent(DelayedActivationAction.START_ACTIVATION_INTENT.getActionName());
        context.sendBroadcast(alertIntent);
    }

}
