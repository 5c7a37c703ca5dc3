package com.evririo.magazinesdk.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.magazinesdk.synchronization.NetworkChecker;

/**
 * Enabled while a timer notification waits for the network, which then loads it.
 */
public class NoticeConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkChecker.forContext(context).isConnected()) {
            NotificationsService.notifyConnectionEstablished(context);
        }
    }
}
