/*
 * Keeps two unlock counts in the default shared preferences, with a static in-memory copy of each.
 * The getters load a count on first use. incrementTimesUnlocked raises both copies together and
 * queues the matching preference writes on a background executor.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.ExecutorsController;

public class UnlockCounter {
	
	/**
	 * -1 marks a count not yet read from preferences; a stored count starts at 0.
	 */
	private static int timesUnlocked = -1;
	private static int timesUnlockedForUpgrade = -1;
	
	public static int getTimesUnlocked(Context context) {
		if (timesUnlocked == -1) {
			timesUnlocked = readInt(context, "times_unlocked");
		}
		return timesUnlocked;
	}

	public static void incrementTimesUnlocked(Context context) {
		// Both counts are loaded before incrementing so the cached values step from the stored
		// value (stored 5 becomes 6) rather than from -1.
		if (timesUnlockedForUpgrade == -1) {
			timesUnlockedForUpgrade = readInt(context, "times_unlocked_for_upgrade");
		}
		if (timesUnlocked == -1) {
			timesUnlocked = readInt(context, "times_unlocked");
		}
		timesUnlockedForUpgrade++;
		timesUnlocked++;
		incrementPrefs(context, "times_unlocked", "times_unlocked_for_upgrade");
	}

	public static int getTimesUnlockedForUpgrade(Context context) {
		if (timesUnlockedForUpgrade == -1) {
			timesUnlockedForUpgrade = readInt(context, "times_unlocked_for_upgrade");
		}
		return timesUnlockedForUpgrade;
	}
	
	private static int readInt(Context context, final String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}

	private static void incrementPrefs(final Context context, final String... keys) {
		ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
			
			@Override
			public void run() {
				if (keys == null || keys.length <= 0) {
					return;
				}
				
				final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				final SharedPreferences.Editor editor = sharedPreferences.edit();
				
				for (String key : keys) {
					// Stored counts stop at Integer.MAX_VALUE instead of wrapping to a negative
					// number.
					editor.putInt(key, (sharedPreferences.getInt(key, 0) == Integer.MAX_VALUE) ? Integer.MAX_VALUE
							: (sharedPreferences.getInt(key, 0) + 1));
				}
				
				editor.apply();
			}
		});
	}
}
