package com.evririo.magazinesdk.synchronization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled while a sync waits for the network: a connection (or a boot) schedules the sync.
 */
public class ConnectivityReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SyncService.handleBootComplete(context);
        } else if (NetworkChecker.forContext(context).isConnected()) {
            SyncService.handleConnectionEstablished(context);
        }
    }
}
