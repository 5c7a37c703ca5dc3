/*
 * On a config-change broadcast that carries an envrefresh string extra, parses it as a long and
 * starts CustomizationService with reschedule_sync and that value as sync_delay.
 */
package com.evririo.lockscreen.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.utils.Logger;

/**
 * Checks if the env refresh rate of the customization service should change.
 */
public class CustomizationDelayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("CustomizationDelayReceiver", "onReceive()");
        if ((intent != null) && intent.getAction().equalsIgnoreCase("action_config_changed")) {
            String syncDelayStr = intent.getStringExtra("envrefresh");
            if (syncDelayStr != null) {
                Logger.d("CustomizationDelayReceiver", "delay as str: " + syncDelayStr);
                try {
                    // A non-numeric value such as "15m" throws here and is only logged. The
                    // service is then not started, and the stored interval stays as it was.
                    long syncDelay = Long.parseLong(syncDelayStr);
                    Intent i = new Intent(context, CustomizationService.class);
                    i.setAction("reschedule_sync");
                    // Sent as a long to match getLongExtra in handleReschedule, which stores it
                    // unchanged as the refresh count later multiplied by the service's time unit.
                    i.putExtra("sync_delay", syncDelay);
                    context.startService(i);
                } catch (Exception e) {
                    Logger.e("CustomizationDelayReceiver", "Problem getting delay from intent. Given delay is: " + syncDelayStr);
                }
            }
        }
    }
}
