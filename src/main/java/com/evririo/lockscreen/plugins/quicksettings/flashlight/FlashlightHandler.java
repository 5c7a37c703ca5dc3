/*
 * Contract for the flashlight quick-setting handlers: checking flash support, toggling the torch,
 * tracking the plugin's expand and collapse stages, reacting to permission changes and releasing
 * the camera.
 */
package com.evririo.lockscreen.plugins.quicksettings.flashlight;

import android.content.Context;

import com.evririo.lockscreen.plugins.quicksettings.FlashlightController;

public interface FlashlightHandler {

    /**
     * Log tag shared by every implementer through the interface.
     */
    String TAG = FlashlightHandler.class.getSimpleName();

    boolean applyFlashMode(FlashlightController.FlashStateListener flashStateListener);

    boolean isSupported();

    boolean isOn();

    boolean turnOnFlashlight(Context context);

    void reInitOnPluginExpand();

    void unregisterCallbacks();

    void onPluginCollapsed();

    boolean isComplete();

    void reset();

    void releaseCamera();

    void onPermissionStateChanged(boolean isOn);


}
