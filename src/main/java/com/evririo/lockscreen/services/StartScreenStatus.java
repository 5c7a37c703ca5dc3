/*
 * Runs as a bound service that publishes a focus flag. On creation and on screen-on it stores true
 * under a shared-preferences key and broadcasts a focus-changed intent carrying true; on
 * screen-off or unbind it does the same with false. The screen receiver is registered in onCreate
 * and unregistered in onUnbind, so the two calls must pair.
 */
package com.evririo.lockscreen.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;

public class StartScreenStatus extends Service {

	private IBinder binder= new LocalBinder();
	private BReceiver screenReceiver= new BReceiver();
	private Intent focusIntent;
	private SharedPreferences.Editor prefsEditor;


    public class LocalBinder extends Binder {
	}	


	@Override
	public void onCreate() {
		super.onCreate();

		// One intent instance is reused for every broadcast; each notify method overwrites its
		// extra before sending.
		focusIntent= new Intent("StartScreenStatusFOCUS_CHANGED_ACTION");
		prefsEditor= Application.getInstance().getSharedPreferences().edit();

		notifyFocusGained();
		IntentFilter intent = new IntentFilter();
		intent.addAction(Intent.ACTION_SCREEN_ON);
		intent.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen on and off broadcasts reach only receivers registered at runtime, so this one
		// cannot move to the manifest.
		registerReceiver(screenReceiver, intent);
	}	

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		notifyFocusLost();
		unregisterReceiver(screenReceiver);
		// Returning false means onRebind is not called on later binds.
		return false;
	}

	private void notifyFocusGained() {
		prefsEditor.putBoolean("StartScreenStatusHAS_FOCUS", true);
		prefsEditor.apply();

		focusIntent.putExtra("StartScreenStatusEXTRA_KEY_HAS_FOCUS", true);
		sendBroadcast(focusIntent);
	}

	private void notifyFocusLost() {
		prefsEditor.putBoolean("StartScreenStatusHAS_FOCUS", false);
		prefsEditor.apply();

		focusIntent.putExtra("StartScreenStatusEXTRA_KEY_HAS_FOCUS", false);
		sendBroadcast(focusIntent);
	}



	private class BReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				notifyFocusGained();
				Logger.i("StartScreenStatus", "SCREEN_ON");
			}else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				notifyFocusLost();
				Logger.i("StartScreenStatus", "SCREEN_OFF");
			}
		}

	}

}
