/*
 * Receives the broadcast from the flashlight notification. It ignores null intents and any action
 * other than the resource-defined turn-off action. It then asks the plugin controller for the
 * quick-settings plugin and, when that plugin is a QuickSettingsPlugin, has it release the camera.
 */
package com.evririo.lockscreen.plugins.quicksettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;

/**
 * Broadcast receiver for the TURN OFF FLASHLIGHT action from the notification
 *
 */
public class FlashLightNotificationReciever extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            // The resource string is the receiver of equals, so a null action simply fails the
            // comparison and returns.
            if (!context.getString(R.string.action_turn_off_flashlight).equals(action)) {
                return;
            }
            final ILockScreenPlugin quickSettingsPlugin = PluginsController.getDefaultInstance().getQuickSettingsPlugin();
            // instanceof is also false for a null plugin, so a missing plugin leaves the broadcast
            // with no effect.
            if (quickSettingsPlugin instanceof QuickSettingsPlugin) {
                ((QuickSettingsPlugin) quickSettingsPlugin).releaseCamera();
            }
        }
    }

}
