/*
 * Turns four system broadcasts into numeric security events and forwards each to SecurityService
 * with startService: boot completed is 1, screen on 2, screen off 3 and user present 4. Any other
 * action, or a null action, sends nothing.
 */
package com.evririo.lockscreen.security;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;

public class SecurityBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.debug(SecurityBroadcastReceiver.class.getSimpleName(), "onReceive: action=" + action);
        if (action != null) {
            // 0 means no event and is never sent.
            int newState = 0;
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                newState = 1;
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                newState = 3;
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                newState = 2;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                newState = 4;
            }

            if (newState != 0) {
                sendSecurityEvent(context, newState);
            }
        }
    }

    private static void sendSecurityEvent(Context context, int newState) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, SecurityService.class));
        // Both the action and the extra key come from string resources, so the service recognises
        // the event only through these same resource values.
        intent.setAction(context.getResources().getString(R.string.security_event_report_action));
        intent.putExtra(context.getResources().getString(R.string.security_message_to_service), newState);
        context.startService(intent);
    }
}
