package com.evririo.lockscreen.plugins.quicksettings;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.evririo.lockscreen.utils.Logger;

import java.util.List;

/**
 * Uses CameraManager to query flash only. No Camera object is held, so most methods do nothing.
 */
@TargetApi(Build.VERSION_CODES.M)
public class Camera2FlashController implements FlashlightController {
    protected static final String TAG = Camera2FlashController.class.getSimpleName();

    private CameraManager cameraManager;

    public Camera2FlashController(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * @return good code if it can use flash support.
     */
    @Override
    public synchronized int openCamera() {
        // 200 as soon as any camera reports FLASH_INFO_AVAILABLE as true. A missing value counts
        // as no flash, and an access error gives 400.
        int result = 400;
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

                if (flashAvailable != null && flashAvailable) {
                    result = 200;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            Logger.e(TAG, "Failed to find camera(s) with flashlight", e);
        }
        return result;
    }

    /**
     * @return true if interface can create new camera instance
     */
    @Override
    public boolean isCameraAvailable() {
        boolean result = false;
        try {
            // True when at least one camera id exists. False on an access error.
            result = cameraManager.getCameraIdList().length > 0;
        } catch (CameraAccessException e) {
            Logger.e(TAG, "Failed to find camera(s)", e);
        }
        return result;
    }

    @Override
    public synchronized void releaseCamera() {
        // nothing to close in API23
    }

    @Override
    public void stopPreview() {
        // nothing to stop in API23
    }

    @Override
    public void turnOnFlashlight(Camera.ErrorCallback errorCallback) {
        // nothing to turn on in API23
    }

    @Override
    public boolean checkFlashSupport(FlashStateListener listener) {
        // flash support is checked in openCamera()
        return true;
    }

    /**
     * Always false, and the listener is never called.
     */
    @Override
    public boolean reportFlashSupport(FlashStateListener listener) {
        // flash support is checked in openCamera()
        return false;
    }

    @Override
    public void setFlashMode(String flashMode) {
        // nothing to set in API23
    }

    /**
     * Always null here, so callers must handle a null result.
     */
    @Override
    public Camera.Parameters getParameters() {
        return null;
    }

    /**
     * Always null.
     */
    @Override
    public List<String> getSupportedFlashModes() {
        return null;
    }
}
