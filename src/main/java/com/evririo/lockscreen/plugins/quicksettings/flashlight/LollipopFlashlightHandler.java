/*
 * Drives the flashlight through the older Camera API using a Camera1FlashController. To toggle, it
 * opens the camera. Code 200 turns the torch on and keeps the camera held. A torch that is already
 * on is treated as code 800 and turned off by releasing the camera. On plugin expand it opens the
 * camera on the serial executor, reads the current flash mode, reports it and releases the camera.
 * Expand and collapse each advance the shared stage counter.
 */
package com.evririo.lockscreen.plugins.quicksettings.flashlight;

import android.content.Context;
import android.hardware.Camera;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.quicksettings.Camera1FlashController;
import com.evririo.lockscreen.utils.Logger;

public class LollipopFlashlightHandler extends BaseFlashlightHandler {

    /**
     * If the camera service dies, the tile is reported as off. flashlightOn is left unchanged
     * here.
     */
    private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                listener.onStateChanged(R.id.flashlight_quick_setting, false, 0);
            }
        }
    };

    public LollipopFlashlightHandler(FlashlightListener listener) {
        super(new Camera1FlashController(), listener);
    }

    @Override
    public boolean turnOnFlashlight(Context context) {
        boolean isOn;
        // 800 stands for a flashlight that is already on
        int cameraCode = flashlightOn ? 800 : camera.openCamera();
        // 200 turns the torch on and 800 turns it off. 400 logs, then falls through to default,
        // which returns false and leaves flashlightOn unchanged.
        switch (cameraCode) {
            case 200:
                flashlightOn = true;
                isOn = flashlightOn;
                camera.turnOnFlashlight(errorCallback);
                listener.onTurnedOn(context);
                break;
            case 800:
                flashlightOn = false;
                isOn = flashlightOn;
                // The off state comes from releasing the camera that the 200 case kept open.
                camera.releaseCamera();
                listener.onTurnedOff(context);
                break;
            case 400:
                Logger.e(TAG, "turnOnFlashlight() - exception from camera! ");
            default:
                isOn = false;
                break;
        }

        return isOn;
    }

    @Override
    public boolean isOn() {
        return flashlightOn;
    }

    @Override
    public void unregisterCallbacks() {}

    @Override
    public void reInitOnPluginExpand() {
        ExecutorsController.INSTANCE.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int cameraCode = camera.openCamera();
                switch (cameraCode) {
                    case 200:
                        Logger.w(TAG, "Lollipop.reInitFlashlightOnPluginExpand() - sucess code");
                        // flashlightOn stays true when no parameters are returned. Otherwise it is
                        // true only when the flash mode is torch.
                        Camera.Parameters params = camera.getParameters();
                        flashlightOn = true;
                        if (params != null) {
                            flashlightOn = Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
                        }
                        Logger.d(TAG, "reInitFlashlightOnPluginExpand() - mstatus = " + flashlightOn);
                        // The listener parameter is named failed, so it gets the negation of the
                        // on state.
                        listener.onFlashlightState(!flashlightOn);
                        camera.releaseCamera();
                        break;
                    case 400:
                        Logger.w(TAG, "Lollipop.reInitFlashlightOnPluginExpand() - camera is already in use!");
                        // Camera busy: reports false, and nothing is released because nothing was
                        // opened.
                        listener.onFlashlightState(false);
                        break;
                    default:
                        break;
                }
                // The stage advances for every result code, the default case included.
                advanceStage();
            }
        });
    }

    @Override
    public void onPluginCollapsed() {
        ExecutorsController.INSTANCE.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Posted to the same executor as the expand task.
                listener.onFinished();
                advanceStage();
            }
        });
    }

    @Override
    public void onPermissionStateChanged(boolean isOn) {}
}
