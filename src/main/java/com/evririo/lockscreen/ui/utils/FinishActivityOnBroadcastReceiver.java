/*
 * Finishes the activity passed in whenever a broadcast reaches this receiver. The action is logged
 * but not checked, so every registered action finishes it.
 */
package com.evririo.lockscreen.ui.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.utils.Logger;

import java.lang.ref.WeakReference;

public final class FinishActivityOnBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = FinishActivityOnBroadcastReceiver.class
			.getSimpleName();

	/**
	 * Held weakly so the receiver does not keep the activity alive; once it is collected,
	 * broadcasts are only logged.
	 */
	private final WeakReference<Activity> activityRef;

	public FinishActivityOnBroadcastReceiver(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Logger.debugFormat(TAG, "onReceive: action=%s", action);
		final Activity activity = activityRef.get();
		if (activity != null) {
			activity.finish();
		}
	}
}
