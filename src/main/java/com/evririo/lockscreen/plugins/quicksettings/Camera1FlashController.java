/*
 * Holds at most one legacy android.hardware.Camera, the first back-facing one, and uses it as a
 * torch. openCamera opens and keeps it, turnOnFlashlight gives it a preview target, sets torch
 * mode through setFlashMode and starts the preview, and stopPreview and releaseCamera undo that.
 * checkFlashSupport reads the supported flash modes on its first call, so a camera must be open
 * then, and reportFlashSupport relies on that list being set. Every method shares the camera and
 * mode-list fields, and only releaseCamera is synchronized.
 */
package com.evririo.lockscreen.plugins.quicksettings;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.evririo.lockscreen.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Camera1FlashController implements FlashlightController {
    protected static final String TAG = Camera1FlashController.class.getSimpleName();
    /**
     * camera object
     */
    private Camera camera;
    /**
     * List of supported flash modes
     */
    private List<String> supportedFlashModes;

    @Override
    public int openCamera() {
        int result;
        // A held camera is kept and reported with 800 without reopening. Otherwise findCamera
        // tries the back camera, and the result is 200 if it opened, or 400 if no camera matched
        // or opening it threw.
        if (camera != null) {
            Logger.debugFormat(TAG, "openCamera() - Camera code = %s, is last used = %b", 800, true);
            result = 800;
        } else {
            camera = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            Logger.debugFormat(TAG, "openCamera() - Camera code = %s, is last used = %b", 200, camera != null);
            result = camera != null ? 200 : 400;
        }
        return result;
    }

    /**
     * Check camera existence without camera allocation
     * @return true if interface can create new camera instance
     */
    @Override
    public boolean isCameraAvailable() {
        boolean result = true;
        if (camera == null) {
            // Opens the back camera only as a probe and releases it at once. When a camera is
            // already held, the result is true with no probe.
            Camera cam = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (cam != null) {
                cam.release();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Scans camera ids in order and stops at the first one whose facing matches. If opening that
     * one throws, the method returns null without trying later matching ids. It also returns null
     * when no camera matches, for example on a device with only a front camera.
     */
    private Camera findCamera(final int facing) {
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Open the first camera with the given facing
        for (int id = 0; id < Camera.getNumberOfCameras(); ++id) {
            Camera.getCameraInfo(id, cameraInfo);
            if (cameraInfo.facing != facing) {
                continue;
            }
            Camera instance = null;
            try {
                instance = Camera.open(id);
            } catch (final Exception e) {
                // ignore
            }
            return instance;
        }
        return null;
    }

    @Override
    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            // Clearing the field lets a later openCamera open a new instance instead of returning
            // 800 for the released one.
            camera = null;
            Logger.debug(TAG, "releaseCamera() - isLastUsed = false");
        }
    }

    /**
     * Stops the camera preview, if a camera is open.
     */
    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void turnOnFlashlight(final Camera.ErrorCallback errorCallback) {
        try {
            // Camera1 needs a preview target before startPreview. A SurfaceTexture with texture
            // name 0 gives it one without any view.
            final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(surfaceTexture);

            // Torch mode is written into the parameters before startPreview. setFlashMode catches
            // its own errors, so a device that rejects torch mode still reaches startPreview.
            setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            // Registered before the preview starts, so camera errors raised during the preview
            // reach the caller's callback.
            camera.setErrorCallback(errorCallback);
            camera.startPreview();
        } catch (final IOException e) {
            Logger.e(TAG, "turnOnFlashlight()) - exception is thrown", e);
        }
    }

    @Override
    public boolean checkFlashSupport(FlashStateListener listener) {
        // The mode list is read from the camera only once. Later calls reuse it, even after the
        // camera is released and reopened.
        if (supportedFlashModes != null) {
            return reportFlashSupport(listener);
        } else {
            supportedFlashModes = camera.getParameters().getSupportedFlashModes();
            // getSupportedFlashModes returns null when the camera has no flash. An empty list
            // replaces it so that reportFlashSupport can call isEmpty safely.
            if (supportedFlashModes == null) {
                supportedFlashModes = new ArrayList<>();
            }

            return reportFlashSupport(listener);
        }
    }

    @Override
    public boolean reportFlashSupport(FlashStateListener listener) {
        boolean supported = false;
        // Check if flash is supported on device or not.
        if (!supportedFlashModes.isEmpty() &&
                (supportedFlashModes.size() != 1 || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
            supported = true;
        }
        listener.setFlashSupported(supported);
        return supported;
    }

    @Override
    public void setFlashMode(final String flashMode) {
        if (camera == null) {
            Logger.debug(TAG, "setFlashlightMode() - mCamera is null! return!");
            return;
        }

        try {
            // Reads the whole Parameters object, changes it and writes it back. If the device
            // rejects the mode, setParameters throws, and the exception is logged and dropped.
            final Camera.Parameters parameters = camera.getParameters();

            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        } catch (final Exception e) {
            Logger.e(TAG, "setFlashlightMode()) - exception is thrown", e);
        }
    }

    @Override
    public Camera.Parameters getParameters() {
        // Returns null when no camera is held, so callers must check the result.
        if (camera == null) {
            return null;
        }

        return camera.getParameters();
    }

    @Override
    public List<String> getSupportedFlashModes() {
        return supportedFlashModes;
    }
}
