/*
 * On a config-change broadcast, re-reads settings into the coupon plugin and into each dynamic
 * coupon plugin. The work runs on the shared queue executor rather than inside onReceive.
 */
package com.evririo.lockscreen.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.dynamic.DynamicCouponPlugin;
import com.evririo.lockscreen.utils.Logger;

public class CouponsBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = CouponsBroadcastReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Logger.d(TAG, "onReceive with action: " + action);

		// The action is compared case-insensitively, and any other action does nothing.
		if (action.equalsIgnoreCase("action_config_changed")) {
			ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
				@Override
				public void run() {
					// The single coupon plugin may be absent, so it is null-checked, while the
					// dynamic list is iterated as returned.
					ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getCouponPlugin();
					if (plugin != null) {
						plugin.initializeFromSettings();
					}
					for (DynamicCouponPlugin dynamicCouponPlugin : PluginsController.getDefaultInstance().getDynamicCouponPlugins()) {	
						dynamicCouponPlugin.initializeFromSettings();
					}
				}
			});

		}
	}
}
