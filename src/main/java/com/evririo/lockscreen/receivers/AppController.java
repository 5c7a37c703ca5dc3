/*
 * Receives external enable, disable and status requests and applies any change to the locker state
 * through the Application. It always answers with a status broadcast that carries the resulting
 * state.
 */
package com.evririo.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.ActivationMode;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;

import java.text.MessageFormat;

/**
 * Handles requests on enabling/disabling the locker and on status querying. 3 actions supported:
 * 
 * "com.evririo.lockscreen.ENABLE" - to enable the locker (only if 'force_disable' is off);
 * "com.evririo.lockscreen.DISABLE" - to disable the locker;
 * "com.evririo.lockscreen.STATUS_REQUEST" - to query the locker status.
 * For every received intent the receiver sends a "com.evririo.lockscreen.STATUS_RESPONSE"
 * broadcast with 'STATUS' extra parameter containing the locker enabled status.
 */
public class AppController extends BroadcastReceiver {
	private static final String TAG = AppController.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Application application = Application.getInstance();
		// Holds the current state, which is compared with the requested one so that
		// setLockerEnabled is called only on an actual change.
		boolean targetState = application.isLockerEnabled();
		boolean forceDisable = prefs.getBoolean("force_disable", false);
		Logger.debug(TAG, MessageFormat.format("onReceive: intent={0} currentState={1} forceDisable={2}", intent, targetState, forceDisable));
		final String action = intent.getAction();

		// Stays null for status requests and unknown actions, which leave the state untouched and
		// only produce the response.
		Boolean activation = null;

		if ("com.evririo.lockscreen.ENABLE".equals(action)) {
			Logger.i("StartApi", "enableStartApp ++++++");
			activation = true;
		} else if ("com.evririo.lockscreen.DISABLE".equals(action)) {
			Logger.i("StartApi", "disableStartApp ++++++");
			activation = false;
		} else if ("com.evririo.lockscreen.STATUS_REQUEST".equals(action)) {
			Logger.i("StartApi", "queryStartApp ++++++");
		} else {
			Logger.e(TAG, "unhandled action: " + intent);
		}

		if (activation != null) {
			// force_disable overrides an enable request: with forceDisable true, ENABLE yields
			// false, so an enabled locker gets disabled and a disabled one stays as it is.
			final boolean newState = (activation && !forceDisable);
			if(newState != targetState) {
				application.setLockerEnabled(newState ? ActivationMode.ACTIVE : ActivationMode.DISABLED, Application.From.EXTERNAL, true);
			}
		}

		String actionResponse = "com.evririo.lockscreen.STATUS_RESPONSE";
		final Intent response = new Intent(actionResponse);
		// Reads the state again after any change instead of reusing newState, so the response
		// reports what the Application actually holds.
		response.putExtra("STATUS", application.isLockerEnabled());
		context.sendBroadcast(response);
	}
}
