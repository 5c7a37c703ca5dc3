package com.evririo.magazinesdk.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled while the shortcut or the notifications need the service: when the user is present
 * again it makes sure the service runs.
 */
public class UserPresentTracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationsService.startService(context);
    }
}
