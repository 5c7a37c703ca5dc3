/*
 * Finishes itself as soon as the screen is on. On create it checks the power state, and if the
 * screen is off it registers a receiver that finishes the activity on the next screen-on
 * broadcast.
 */
package com.evririo.magazinesdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.evririo.magazinesdk.utils.Logger;

/**
 * Keepalive activity which finishes at once if the screen is on, and otherwise stays until the
 * screen turns on.
 */
public class KeepAliveActivity extends Activity {

    private BroadcastReceiver screenOnReceiver;

    @Override protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("MzSdk:KeepActivity", "KeepActivityAliveAllowed started on screen off");
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // API 20 and later ask isInteractive; older versions fall back to isScreenOn.
        boolean isScreenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                && pm.isInteractive()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && pm.isScreenOn();
        // Returning before registration leaves screenOnReceiver null, which onDestroy checks so it
        // never unregisters a receiver that was not registered.
        if (isScreenOn) {
            finish();
            Logger.debug("MzSdk:KeepActivity", "KeepActivityAliveAllowed dismissed on screen on");
            return;
        }

        screenOnReceiver = new ScreenOnReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Registered only for ACTION_SCREEN_ON and paired with unregisterReceiver in onDestroy.
        registerReceiver(screenOnReceiver, filter);
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
        }
    }

    private final class ScreenOnReceiver extends BroadcastReceiver {

        @Override public final void onReceive(final Context context, final Intent intent) {
            // The first screen-on broadcast finishes the activity; onDestroy then removes this
            // receiver.
            finish();
            Logger.debug("MzSdk:KeepActivity", "KeepActivityAliveAllowed dismissed on screen on");
        }
    }
}
