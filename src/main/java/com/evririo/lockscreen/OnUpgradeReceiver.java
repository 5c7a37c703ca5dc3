package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.utils.Logger;

/**
 * MY_PACKAGE_REPLACED: after the app is upgraded, the lock screen's service starts again when the
 * lock screen is enabled (the upgrade itself is handled by Application.onCreate).
 */
public class OnUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Logger.d("OnUpgradeReceiver", "package replaced");
            Application.getInstance().restartServiceIfNeeded();
        }
    }
}
