/*
 * Forwards a config-change broadcast, matched case-insensitively, to ShortcutFetcherIntentService
 * with a copy of its extras.
 */
package com.evririo.lockscreen.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.utils.Logger;

public class ShortcutFetcherBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		Logger.d("Shortcut", "onReceive with action: " + intentAction);
		if (intentAction.equalsIgnoreCase("action_config_changed")) {
			Intent i = new Intent(context, ShortcutFetcherIntentService.class);
			// The started intent carries the extras but no action.
			i.putExtras(intent);
			context.startService(i);
		}
	}
}
