/*
 * Turns raw orientation sensor degrees into two results. One is a camera rotation for the chosen
 * camera, kept for getRotation. The other is a snapped UI rotation pushed to the owning activity's
 * RotationCallback. Each known sensor reading updates both, and the UI path adds a 60-degree dead
 * band so that small tilts do not flip the screen.
 */
package com.evririo.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.evririo.lockscreen.utils.Logger;

/**
 * Class listens for rotation events of camera
 */
public class RotationListener extends OrientationEventListener {

	private RotationCallback callback;
	private Activity activity;
	private int rotation;
	private int lastOrientation;
	private int cameraId;

	/**
	 * The context must be an Activity that implements RotationCallback, or the casts throw
	 * ClassCastException.
	 */
	public RotationListener(Context context) {
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		callback = (RotationCallback) context;
		this.activity = (Activity) context;
		lastOrientation = -1;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN)
			return;
		updateCameraRotation(orientation);
		updateDisplayRotation(orientation);
	}

	private void updateCameraRotation(int orientation) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		// Rounds to the nearest multiple of 90: for example, 130 becomes 90 and 350 becomes 360,
		// and the % 360 below folds 360 back to 0.
		orientation = (orientation + 45) / 90 * 90;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera subtracts the device rotation and the back camera adds it. For
			// example, a sensor at 270 with a reading of 90 gives 180 for front and 0 for back.
			rotation = (info.orientation - orientation + 360) % 360;
		} else { // back-facing camera
			rotation = (info.orientation + orientation) % 360;
		}
	}

	private void updateDisplayRotation(int orientation) {
		// orientation comes in 0-359.

		final int deltaMax = 60;
		int delta = Math.abs(orientation - lastOrientation);
		// Circular distance: a reading of 350 against 0 gives 10, not 350.
		delta = delta > 180 ? 360 - delta : delta;
		if (delta > deltaMax) {
			orientation = (orientation + 45) / 90 * 90;
			orientation = orientation % 360;
			if (orientation != lastOrientation) {
				lastOrientation = orientation;
				int snapOrientation = 0;
				switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_90:
					snapOrientation = 90;
					break;
				case Surface.ROTATION_180:
					snapOrientation = 180;
					break;
				case Surface.ROTATION_270:
					snapOrientation = 270;
					break;
				case Surface.ROTATION_0:
				default:
					snapOrientation = 0;
					break;
				}
				// Example: display at ROTATION_0, last 0, reading 70. The delta of 70 passes and
				// rounds to 90; (90+0)%360=90, then (360-90)%360=270 is reported.
				snapOrientation = (lastOrientation + snapOrientation) % 360;
				snapOrientation = (360 - snapOrientation) % 360;
				callback.onRotationChanged(snapOrientation);
				Logger.i("RotationListener", "--> Rotate UI: " + snapOrientation);
			}
			Logger.i("RotationListener", "--> Curr. Orientation: " + orientation);
		}
	}

	/**
	 * @return rotation degree
	 */
	public int getRotation() {
		// Holds 0 until the first known orientation event arrives.
		return rotation;
	}

	/**
	 * sets camera Id
	 *
	 * @param cameraId
	 * @return this listener
	 */
	public RotationListener setCameraId(int cameraId) {
		this.cameraId = cameraId;
		return this;
	}

	public interface RotationCallback {
		void onRotationChanged(int snapOrientation);
	}
}
