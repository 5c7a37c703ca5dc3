/*
 * Restores a time-limited disable of the locker when a broadcast arrives. A trigger time already
 * in the past re-enables the locker at once. A future time reschedules the postpone alarm for that
 * same moment.
 */
package com.evririo.lockscreen.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.ActivationMode;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;

public class DisableStartPostponeBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = DisableStartPostponeBroadcastReceiver.class.getName();
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		long disabelLockedTillTime = StartPostponeAlarm.getTriggerTime(context);
		// Only non-negative trigger times are acted on; a negative value leaves the locker state
		// and alarms untouched.
		if(disabelLockedTillTime >= 0){
			if (disabelLockedTillTime < System.currentTimeMillis()){
				Logger.debug(TAG, "Enable Start on BOOT_COMPLETE due to previous value from Disable Start for limited time");
				Application.getInstance().setLockerEnabled(ActivationMode.ACTIVE, Application.From.AUTO, true);
				
			}else {
				Logger.debug(TAG, "Enable Start Pending Intent reactivate on BOOT_COMPLETE due to previous value from Disable Start for limited time");
				// Passes the stored absolute time, so only the remaining part of the disable
				// period is waited out.
				StartPostponeAlarm.schedulePostpone(context, disabelLockedTillTime);
			}
		}
		
	}
	
}
