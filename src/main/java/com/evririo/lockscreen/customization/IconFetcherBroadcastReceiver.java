/*
 * On a config-change broadcast, starts IconFetcherIntentService, which reads logourl from the
 * forwarded extras.
 */
package com.evririo.lockscreen.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.utils.Logger;

/**
 * Forwards config change intents to {@link IconFetcherIntentService}.
 */
public class IconFetcherBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		Logger.d("IconFetcher", "onReceive with action: " + intentAction);

		if (intentAction.equalsIgnoreCase("action_config_changed")) {
			Intent i = new Intent(context, IconFetcherIntentService.class);
			// Only the extras are copied; the started intent has no action.
			i.putExtras(intent);
			context.startService(i);
		}
	}
}
