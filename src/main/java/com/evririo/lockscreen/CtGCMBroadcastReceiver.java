/*
 * Lets the GCM library route messages to GCMIntentService, returning its class name from the one
 * overridden lookup.
 */
package com.evririo.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Enables the GCMIntentService component before handing its class name to GCMBroadcastReceiver.
 */
public class CtGCMBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, GCMIntentService.class);
        // DONT_KILL_APP keeps the running process, which is handling this broadcast, from being
        // stopped when the component state changes; the enable runs on every lookup.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        return GCMIntentService.class.getName();
    }

}
