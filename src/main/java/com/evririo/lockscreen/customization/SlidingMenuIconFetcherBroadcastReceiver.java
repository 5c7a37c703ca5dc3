/*
 * Relays the sliding-menu request broadcast, with all its extras, to
 * SlidingMenuIconFetcherIntentService, and ignores any other action.
 */
package com.evririo.lockscreen.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.utils.Logger;

public class SlidingMenuIconFetcherBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Forwards sliding menu requests, with their extras, to
	 * SlidingMenuIconFetcherIntentService.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.d("SlidingMenuBroadcastReceiver", "onReceive with action: " + action);
		// The action is matched ignoring case.
		if (action.equalsIgnoreCase("com.evririo.lockscreen.SLIDING_MENU_REQUEST")) {
			Intent serviceIntent = new Intent(context,
					SlidingMenuIconFetcherIntentService.class);
			// Copying the extras passes is_dynamic_menu_option_enabled on to the service.
			serviceIntent.putExtras(intent);
			Logger.d("SlidingMenuBroadcastReceiver", "SlidingMenuIconFetcherBroadcastReceiver.onReceive() - sending intent!!");
			context.startService(serviceIntent);
		}
	}

}
