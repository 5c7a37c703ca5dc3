/*
 * Keeps one process-wide wrapper around the system vibrator with an on/off switch. initialize must
 * be called exactly once before getInstance, and vibrate does nothing while the switch is off.
 */
package com.evririo.lockscreen;

import android.content.Context;
import android.os.Vibrator;

import com.evririo.lockscreen.utils.Logger;

/**
 * Handles vibrator setting and vibrations
 *
 */
public class VibrationManager {

    private static final String TAG = VibrationManager.class.getSimpleName();
    private static VibrationManager sInstance;

    private Vibrator vibrator;
    private boolean enabled = false;

    private VibrationManager(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * A second call throws instead of replacing the instance. The application context is stored so
     * the singleton does not hold on to an activity.
     */
    public static synchronized VibrationManager initialize(Context context, boolean enabled) {
        if (sInstance != null)
            throw new IllegalStateException("Already initialized");
        sInstance = new VibrationManager(context.getApplicationContext());
        sInstance.setEnabled(enabled);
        return sInstance;
    }

    /**
     * Calling this before initialize throws an IllegalStateException.
     */
    public static synchronized VibrationManager getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("Initialize VibrationManager before using this method");
        return sInstance;
    }

    public synchronized void vibrate(long milliseconds) {
        if (enabled)
            try {
                vibrator.vibrate(milliseconds);
            } catch (SecurityException e) {
                Logger.i(TAG, "vibrate", e);
            }
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
