/*
 * Drives the flashlight through camera2 torch mode on CameraManager. It targets the first camera
 * whose characteristics report a flash unit. Toggling flips flashlightOn and asks CameraManager to
 * set that torch mode. A torch callback, registered on the main looper during expand, keeps
 * flashlightOn and the listener in step with torch changes made elsewhere. A permission flag set
 * by onPermissionStateChanged is consumed on the next expand, where it forces the reported state
 * to on once. Expand and collapse each advance the shared stage counter.
 */
package com.evririo.lockscreen.plugins.quicksettings.flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.quicksettings.Camera2FlashController;
import com.evririo.lockscreen.utils.Logger;

@TargetApi(Build.VERSION_CODES.M)
public class MarshmallowFlashlightHandler extends BaseFlashlightHandler {

    private Context mContext;
    private CameraManager cameraManager;

    /**
     * Set by onPermissionStateChanged and cleared by the next consumePermissionFlag call.
     */
    private boolean permissionGranted = false;

    @TargetApi(Build.VERSION_CODES.M)
    private CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeUnavailable(String cameraId) {
            Logger.d(TAG, "onTorchModeUnavailable() - torch available!!!!");
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            // Only the camera chosen in findBackCameraId updates state. If backCameraId is null,
            // no event matches.
            if (cameraId.equals(backCameraId)) {
                Logger.d(TAG, "Camera Id: " + cameraId + ", onTorchModeChanged() - flashlight state: " + enabled);
                flashlightOn = enabled;
                listener.onStateChanged(R.id.flashlight_quick_setting, enabled, 0);
            }
        }
    };

    /**
     * Stays null when no camera reports a flash. Set to "0" when the camera list cannot be read.
     */
    private String backCameraId = null;

    public MarshmallowFlashlightHandler(FlashlightListener listener, Context context) {
        super(new Camera2FlashController((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)), listener);
        mContext = context;
        cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        // Runs after cameraManager is assigned, because the lookup uses it.
        findBackCameraId();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void registerTorchCallback() {
        // The main-looper handler delivers torch callbacks, and the listener calls they make, on
        // the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        cameraManager.registerTorchCallback(torchCallback, handler);
    }

    @Override
    public boolean turnOnFlashlight(Context context) {
         Logger.d(TAG, "MarshmallowFlashlightHandler.turnOnFlashlight() - set flashLightEnabled to TRUE!");

        try {
            // The flag is toggled before the call, so the requested state is returned even if
            // setTorchMode throws.
            flashlightOn = !flashlightOn;
            Logger.d(TAG, "turnOnFlashlight() - Back Camera - " + backCameraId);
            cameraManager.setTorchMode(backCameraId, flashlightOn);
        } catch (Exception e) {
            Logger.e(TAG, "turnOnFlashlight() - exception is thrown!", e);
        }
        return flashlightOn;
    }

    @Override
    public void reInitOnPluginExpand() {
        // The flag is consumed before the ||, so it is cleared on every expand. For example, a
        // granted permission with the torch off reports on once, and the next expand falls back to
        // flashlightOn.
        boolean isTurnOn = consumePermissionFlag() || flashlightOn;
        // Registered on each expand. unregisterCallbacks removes it.
        registerTorchCallback();
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(R.id.flashlight_quick_setting, isTurnOn, 0);
                advanceStage();
            }
        });
    }

    @Override
    public void onPluginCollapsed() {
        // Collapse only advances the stage. The torch callback stays registered until
        // unregisterCallbacks.
        advanceStage();
    }

    @Override
    public void onPermissionStateChanged(boolean isOn) {
        Logger.d(TAG, "onFlashlightPermissionStateChanged() - state = " + isOn);
        permissionGranted = isOn;
    }

    private boolean consumePermissionFlag() {
        boolean outcome = false;
        if (permissionGranted) {
            outcome = true;
            permissionGranted = false;
        }
        return outcome;
    }

    @Override
    public void unregisterCallbacks() {
        cameraManager.unregisterTorchCallback(torchCallback);
    }

    public void findBackCameraId() {
        try {
            // The first camera whose FLASH_INFO_AVAILABLE is true wins, chosen by flash
            // availability alone. A null or false value skips that camera.
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Boolean flag = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flag != null) {
                    if (flag.booleanValue()) {
                        backCameraId = id;
                        break;
                    }
                }
            }
        } catch (CameraAccessException e) {
            Logger.e(TAG, "Failed to find camera(s) in the device", e);
            backCameraId = "0";
        }
        Logger.d(TAG, "retrieveBackCameraName() - back camera id  is:" + backCameraId);
    }
}
