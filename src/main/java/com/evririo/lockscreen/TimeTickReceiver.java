/*
 * Broadcast receiver that refreshes the clock and date widgets on every time tick. It holds the
 * widget manager weakly, and unregister drops even that reference, so later ticks do nothing.
 */
package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.widgets.WidgetManager;

import java.lang.ref.WeakReference;

public class TimeTickReceiver extends BroadcastReceiver {

	static private final String TAG = TimeTickReceiver.class.getSimpleName();
	/**
	 * The weak reference lets the widget manager be collected while this receiver is still
	 * registered; a collected manager makes ticks no-ops.
	 */
	private WeakReference<WidgetManager> widgetManagerRef;

	public TimeTickReceiver(WidgetManager widgetManager) {
		widgetManagerRef = new WeakReference<WidgetManager>(widgetManager);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Ticks are handled only while the reference field is non-null, that is, until unregister
		// is called.
		if ((intent.getAction()
				.equalsIgnoreCase(Intent.ACTION_TIME_TICK)) && (widgetManagerRef != null)) {
			Logger.d(TAG, "onReceive() - calling invalidate");
			WidgetManager widgetManager = widgetManagerRef.get();
            if (widgetManager != null) {
                widgetManager.getClockWidget().updateData();
                widgetManager.getDateWidget().updateData();
            }
		}

	}

	/**
	 * Only clears the reference; the receiver stays registered with any context it was registered
	 * on.
	 */
	public void unregister() {
		Logger.d(TAG, "unRegister() - turning mLockerActivity to null.");
		widgetManagerRef = null;
	}

}
