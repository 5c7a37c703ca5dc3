/*
 * Shared base for the flashlight handlers. It holds the flash controller, the listener that
 * receives state events, the on/off flag and a stage counter. Subclasses move the counter from 0
 * toward 2 with advanceStage when the plugin expands and collapses. isComplete reports 2, and
 * reset sets it back to 0. The static factory picks the camera2-based handler from Android M
 * upward and the older Camera-based handler below it. applyFlashMode and releaseCamera work on the
 * controller directly, and releaseCamera does so on a queue executor.
 */
package com.evririo.lockscreen.plugins.quicksettings.flashlight;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.quicksettings.FlashlightController;
import com.evririo.lockscreen.plugins.quicksettings.QuickSettingsBuilder;
import com.evririo.lockscreen.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseFlashlightHandler implements FlashlightHandler {

    protected FlashlightController camera;

    protected final FlashlightListener listener;
    /**
     * Counter kept between 0 and 2 by advanceStage. Subclasses update it from executor and UI
     * threads.
     */
    protected AtomicInteger stage = new AtomicInteger(0);

    /**
     * Last known torch state. Subclasses write it, and isOn reads it.
     */
    protected boolean flashlightOn;

    public BaseFlashlightHandler(FlashlightController camera, FlashlightListener listener) {
        this.listener = listener;
        this.camera = camera;
    }

    public static FlashlightHandler create(QuickSettingsBuilder builder, Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                new MarshmallowFlashlightHandler(builder, context) :
                new LollipopFlashlightHandler(builder);
    }

    @Override
    public boolean applyFlashMode(FlashlightController.FlashStateListener flashStateListener) {
        boolean isFlashAvailable = false;

        // When the controller already knows its supported flash modes, support is reported without
        // opening the camera. Otherwise the camera is opened first.
        if (camera.getSupportedFlashModes() != null) {
            isFlashAvailable = camera.reportFlashSupport(flashStateListener);
        } else {
            // 200 and 800: the camera can be used, 400: the camera is in use
            int openCameraResult = camera.openCamera();
            // Codes 200 and 800 both allow the check. 400 only logs, and it and any other code
            // return false.
            if (openCameraResult == 200 ||
                    openCameraResult == 800) {
                isFlashAvailable = camera.checkFlashSupport(flashStateListener);
            } else if (openCameraResult == 400) {
                Logger.w(TAG, "hasFlashFeature() - Camera exception! camera is in use!");
            }

            // Only a 200 result is released here. After 800 the camera is left as it was.
            if (openCameraResult == 200) {
                camera.releaseCamera();
            }
        }
        return isFlashAvailable;
    }

    @Override
    public boolean isSupported() {
        if (camera == null) {
            return false;
        }
        return camera.isCameraAvailable();
    }

    @Override
    public void reset() {
        stage.set(0);
    }

    protected void advanceStage() {
        // Caps the counter at 2, so extra calls keep isComplete true. For example, expand then
        // collapse goes 0→1→2, and a third call leaves it at 2.
        if (stage.get() < 2) {
            stage.set(stage.get() + 1);
        }
    }

    @Override
    public boolean isComplete() {
        return stage.get() == 2;
    }

    @Override
    public void releaseCamera() {
        // The steps run on the queue executor, not the caller's thread, in order: flash off, stop
        // preview, release.
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                camera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.stopPreview();
                camera.releaseCamera();
            }
        });
    }

    @Override
    public boolean isOn() {
        return flashlightOn;
    }

    /**
     * Receives flashlight events from the handlers. In every call shown, onStateChanged gets the
     * tile view id, the new state and a count of 0.
     */
    public interface FlashlightListener {
        void onFlashlightState(boolean failed);
        void onTurnedOn(Context context);
        void onTurnedOff(Context context);
        void onFinished();
        void onStateChanged(int id, boolean isTurnedOn, int cnt);
    }
}
