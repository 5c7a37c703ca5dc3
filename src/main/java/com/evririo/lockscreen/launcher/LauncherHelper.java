package com.evririo.lockscreen.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;

import java.util.List;

/**
 * This class contains methods which determine things like
 * is this app the default launcher, is there a default launcher, etc.
 *
 */
public class LauncherHelper {
	private static final String[] knownLauncherPackages = {
			"com.htc.launcher",
			"com.android.launcher",
			"com.sec.android.app.twlauncher"
	};

	/**
	 * Per-process cache filled by the first isBlackListed call.
	 */
	private static boolean blackListChecked = false;
	private static boolean blackListed = false;

	/**
	 * true once isLauncherEnabled has been computed
	 */
	private static boolean launcherEnabledChecked = false;
	private static boolean launcherEnabled = false;

    /**
     * Gets a default launcher package.
     *
     * @return A package name of default launcher.
     */
	public static String getDefaultLauncherPackage(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		// With MATCH_DEFAULT_ONLY, the result is whatever the home intent resolves to by default.
		// A null result yields a null package.
		ResolveInfo res =
				context.getPackageManager().resolveActivity(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

		if (res == null) {
			return null;
		}

		return res.activityInfo.packageName;
	}

    /**
     * Checks if this app is the default launcher.
     *
     * @return {@code true} if the default launcher package is this app's package.
     */
	public static boolean isDefaultLauncherSelf(Context context) {
		String defLauncher = getDefaultLauncherPackage(context);
		String selfPackage = context.getPackageName();
		// The comparison ignores case. A null default gives false.
		return defLauncher != null && defLauncher.equalsIgnoreCase(selfPackage);
	}

    /**
     * Checks if a default launcher is selected and its package name looks plausible.
     *
     * @return {@code true} if the default launcher package name looks valid.
     */
	public static boolean hasValidDefaultLauncher(Context context) {
		String defLauncher = getDefaultLauncherPackage(context);
		// Worked examples: "a.b" (length 3) fails, ".abcd" fails because the dot is at index 0,
		// "com.x" passes, and "android" fails because it has no dot.
		return defLauncher != null && defLauncher.length() > 3 && defLauncher.indexOf('.') > 0;
	}

    /**
     * Provides a list of apps that can be used as a launcher.
     *
     * User can choose particular one of them as a default launcher.
     *
     * @param context This context is to be used for checking.
     *
     * @return An app list.
     */
	public static List<ResolveInfo> queryHomeActivities(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Unlike the manager's query, this list can include this app. So size() == 1 means only
		// one home activity is installed at all.
		return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	}

	/**
	 * Display a launcher's chooser to select one, or store the only available launcher.
	 */
	public static void openLauncherChooser(final Activity activity){
		// This list never contains this app's own Launcher component.
		final List<ResolveInfo> resolveList = HomeButtonWizardManager.getInstance().queryHomeActivities(
				activity, activity.getPackageManager());

		// The chooser appears only when there are at least two options and the locker is showing.
		// Otherwise the first entry is saved silently. On an empty list nothing is saved and the
		// activity is not finished here.
		if(resolveList.size() > 1 && LockerActivity.isShowing()) {
			final AlertDialog dlg = HomeButtonWizardManager.getInstance().createLauncherDialog(activity);
			if(dlg != null) {
				// The dialog cannot be cancelled, so it closes only when an item is picked, which
				// saves the choice and then finishes the activity.
				dlg.setCancelable(false);
				dlg.setCanceledOnTouchOutside(false);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.finish();
					}
				});
				dlg.show();
			}
		}
		else if (!resolveList.isEmpty()) {
			ResolveInfo r = resolveList.get(0);
			HomeButtonWizardManager.getInstance().saveLauncher(r, activity);
			activity.finish();
		}
	}

	/**
	 * checks if current hardware is black listed
	 * @return {@code true} if current hardware is black listed
	 */
	private static boolean isBlackListed(final Context context){
		// The resource is read only on the first call. Later calls return the cached result.
		if(!blackListChecked) {
			final String[] blackList = context.getResources().getStringArray(R.array.black_list) ;
			final String deviceModel = Build.MODEL;
			for(String blackListedDeviceModel : blackList){
				// The device model must match a black_list entry exactly, ignoring case.
				if(deviceModel.equalsIgnoreCase(blackListedDeviceModel)){
					blackListed = true;
					break;
				}
			}
			blackListChecked = true;
			return blackListed;
		}else {
			return blackListed;
		}

	}



	/**
	 * check if the launcher feature is enabled; the result is cached after the first call
	 * @param context Context to be used for the check
	 *
	 * @return true if the device model is black listed or the launcher is enabled in resources
	 */
	public static boolean isLauncherEnabled(final Context context) {
		if (!launcherEnabledChecked){
			// A black-listed model counts as enabled whatever the is_launcher_enabled resource
			// says. The result is cached for the life of the process.
			launcherEnabled = isBlackListed(context) || context.getResources().getBoolean(R.bool.is_launcher_enabled);

			launcherEnabledChecked = true;

			return launcherEnabled;
		}else{
			return launcherEnabled;
		}
	}
}
