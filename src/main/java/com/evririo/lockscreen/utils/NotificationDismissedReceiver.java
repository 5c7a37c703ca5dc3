package com.evririo.lockscreen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.statistics.GA;

/**
 * Reports that the user dismissed a notification the server sent (the delete intent of CustomizationConnector's
 * notifications), the way its receipt is reported.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String text = intent.getStringExtra("notificationText");
        final ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginByKey(intent.getStringExtra("setterName"));
        GA.getInstance(context).sendNotificationEvent(plugin != null ? plugin.getPluginId() : "", "Clear bar", text);
    }
}
