package com.evririo.lockscreen.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.angrybirdsstart.R;

/**
 * File main purpose is in scheduling alarms that should enable postponed start (specified period of time)
 */
public class StartPostponeAlarm {
	public static final String TAG = StartPostponeAlarm.class.getName(); 

	private StartPostponeAlarm(){
		// no instantiating
	}
	
	/**
	 * The action and request code are always the same, so every call yields a matching
	 * PendingIntent. Scheduling again replaces the earlier alarm, and cancel finds it.
	 */
	private static final PendingIntent createPendingIntent(Context context) {
		final Intent intent = new Intent("com.evririo.lockscreen.ENABLE");
		return PendingIntent.getBroadcast(context, R.id.disable_start_for_limited_time_pending_intent_id, intent, 0);
	}
		
	/**
	 * Cancels alarm of Enabling Lockscreen
	 * @param context
	 */
	public static final void cancelPostpone(Context context) {
		final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		final PendingIntent pending = createPendingIntent(context);
		am.cancel(pending);
		// -1 marks that no postpone is pending, matching getTriggerTime's default.
		saveTriggerTime(context, -1);

		Log.d(TAG, "Enable Start Pending Intent canceled");
	}
	/**
	 * Schedules alarm of Enabling Lockscreen
	 * @param context
	 * @param triggerTime
	 */
	public static final void schedulePostpone(Context context, long triggerTime) {
		final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		final PendingIntent pending = createPendingIntent(context);
		// RTC uses wall-clock time and does not wake the device; the alarm is delivered when the
		// device next wakes.
		am.set(AlarmManager.RTC, triggerTime, pending);
		saveTriggerTime(context, triggerTime);

		Log.d(TAG, "Enable Start Pending Intent added, trigger time = " + triggerTime);
	}
	
	/**
	 * Stores trigger time in persistent storage (shared preferences)
	 * @param triggerTime
	 * @param context
	 */
	private static final void saveTriggerTime(Context context, long triggerTime) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(context.getString(R.string.disable_start_for_limited_period_trigger_timestamp_key), triggerTime);
		// apply writes asynchronously, but the new value is visible to readers immediately.
		editor.apply();
	}
	
	/**
	 * Returns the wall-clock trigger time in milliseconds, or -1 when none is stored.
	 */
	public static final long getTriggerTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.disable_start_for_limited_period_trigger_timestamp_key), -1);
	}
}
