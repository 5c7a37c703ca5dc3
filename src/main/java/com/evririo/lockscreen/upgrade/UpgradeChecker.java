package com.evririo.lockscreen.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.Application;

/**
 * Provides information regarding user version
 * 
 */
public class UpgradeChecker {

	private static boolean checkEnabled = true;
	private static String downloadUrl;
	private static int latestVersion = 0;
	private static int minimalVersion = 0;
	private static boolean configLoaded = false;

	/**
	 * Checks if a user must upgrade the current version of application
	 * @param context A context for preferences check, etc
	 * @return <code>true</code> if it's forced to upgrade. <code>false</code> otherwise
	 */
	public static boolean isForcedUpgrade(final Context context) {

		// Both upgrade checks return false until configLoaded is true.
		boolean isForcedUpgrade = false;

		if (configLoaded) {
			final int mCurrentVersion = Application.getInstance()
					.getAppVersionInfo().versionCode;

			// A non-zero minimalVersion field wins over the stored preference; 0 means unset. For
			// example, minimal 40 with versionCode 38 forces an upgrade.
			if (minimalVersion != 0) {
				if (minimalVersion > mCurrentVersion){
					isForcedUpgrade = true;
				}
			} else {
				final int storedVersion = getStoredVersion(context,
						"minimalVersion");
				if (storedVersion > mCurrentVersion) {
					isForcedUpgrade = true;
				}
			}
		}

		return isForcedUpgrade;
	}

	/**
	 * Checks if there any upgrade available
	 * @param context A context for preferences check, etc
	 * @return <code>true</code> if a newer version is available. <code>false</code> otherwise
	 */
	public static boolean isUpgradeAvailable(final Context context) {

		boolean isUpgradeAvailable = false;

		if (configLoaded) {
			final int mCurrentVersion = Application.getInstance()
					.getAppVersionInfo().versionCode;

			// The same precedence as the forced check: a non-zero latestVersion field first, then
			// the stored "latestVersion".
			if (latestVersion != 0) {
				if (latestVersion > mCurrentVersion){
					isUpgradeAvailable = true;
				}
			} else {
				final int storedVersion = getStoredVersion(context,
						"latestVersion");
				if (storedVersion > mCurrentVersion) {
					isUpgradeAvailable = true;
				}
			}
		}

		return isUpgradeAvailable;
	}

	/**
	 * A missing key reads as 0, which is never greater than a positive version code.
	 */
	private static int getStoredVersion(final Context context, final String key) {
		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		final int version = sharedPreferences.getInt(key, 0);
		return version;
	}

	public static String getDownloadUrl() {
		return downloadUrl;
	}
}
