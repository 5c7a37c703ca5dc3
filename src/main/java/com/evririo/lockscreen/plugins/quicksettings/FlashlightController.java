package com.evririo.lockscreen.plugins.quicksettings;

import android.hardware.Camera;

import java.util.List;

/**
 * In openCamera, 200 means flash can be used and 400 means it cannot. Camera1FlashController also
 * returns 800 when a camera is already held.
 */
public interface FlashlightController {

    /**
     * @return good code if it can use flash support.
     */
    int openCamera();

    /**
     * @return true if interface can create new camera instance
     */
    boolean isCameraAvailable();

    void releaseCamera();

    void stopPreview();

    void turnOnFlashlight(Camera.ErrorCallback callback);

    boolean checkFlashSupport(FlashStateListener listener);

    boolean reportFlashSupport(FlashStateListener listener);

    void setFlashMode(String flashMode);

    Camera.Parameters getParameters();

    List<String> getSupportedFlashModes();

    /**
     * Receives the result of a flash support check.
     */
    public interface FlashStateListener {
        void setFlashSupported(boolean supported);
    }
}
