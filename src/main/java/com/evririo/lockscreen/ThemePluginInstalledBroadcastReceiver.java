/*
 * Reacts to package-installed broadcasts while the locker is enabled. It routes the new package by
 * name to one of three paths: a prefixed theme, a dynamic theme, or a plugin. A theme path
 * switches to the new theme and relaunches the locker only when it is a fresh install that differs
 * from the saved theme; every theme path notifies the theme manager. A plugin path launches the
 * plugin, reports it and, for RSS plugins, asks the RSS service to add its feed.
 */
package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.evririo.lockscreen.plugins.rss.serverRSS.RssProviderIntentService;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.utils.Logger;

public class ThemePluginInstalledBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String intentAction = intent.getAction();
		Application application = Application.getInstance();

		// No install is handled while the locker is disabled, so themes installed then are not
		// applied.
		if (!application.isLockerEnabled()) {
			return;
		}

		Logger.d(ThemePluginInstalledBroadcastReceiver.class.getSimpleName(), "onReceive: intent=" + intent);

		if (intentAction == null) {
			return;
		}

		if (intentAction.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
			// Without intent data the name stays empty, so none of the prefix or suffix checks
			// below match.
			String packageName = "";
			if (intent.getData() != null) {
				packageName = intent.getData().getSchemeSpecificPart();
			}
			
			ThemeManager themeManager = Application.getInstance().getThemeManager();
			if (packageName.startsWith("com.evririo.lockscreen.theme.")
					&& themeManager.isThemePackage(packageName)) {
				String oldPackage = themeManager.getSavedPackageName();
				// With no saved theme (null), no switch happens and no report is sent; only
				// notifyThemeSelected runs.
				if (oldPackage != null && !oldPackage.equalsIgnoreCase(packageName)) {
					// An update that replaces an existing package is reported but does not switch
					// the theme or relaunch the locker.
					if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
						themeManager.setTheme(packageName, context.getApplicationContext(), true);
						Intent lockIntent = new Intent(context, LockerActivity.class);
						lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(lockIntent);
					}
                    GA.getInstance(context).reportThemeInstalled(
                            ThemeManager.stripPackagePrefix(packageName));
				}
				// Runs for every recognised theme package, including reinstalls of the current
				// theme.
				themeManager.notifyThemeSelected(packageName);
			} else if (packageName.endsWith(".dynamictheme")
					&& themeManager.isThemePackage(packageName)) {
				String oldPackage = themeManager.getSavedPackageName();
				if (oldPackage != null && !oldPackage.equalsIgnoreCase(packageName)) {
					if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
						// This path passes false where the prefixed-theme path passes true. It
						// also records the package under "dynamic_theme_pkg" in the theme
						// preferences.
						themeManager.setTheme(packageName, context.getApplicationContext(), false);

						SharedPreferences.Editor editor = ThemeManager.getPreferences(context).edit();
						editor.putString("dynamic_theme_pkg", packageName);
						editor.apply();

						Intent lockIntent = new Intent(context, LockerActivity.class);
						lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(lockIntent);
					}
					GA.getInstance(context)
							.reportThemeInstalled(
                            ThemeManager.stripPackagePrefix(packageName));
				}
				themeManager.notifyThemeSelected(packageName);
			} else if (packageName.startsWith("com.evririo.lockscreen.plugins")) {
                //a plugin has been installed
                launchPlugin(context, packageName);
                GA.getInstance(context).reportPluginInstalled(packageName);

                //installing an RSS plugin --> add its feed
                if (packageName.startsWith("com.evririo.lockscreen.plugins.rss")) {
                    Intent serviceIntent = new Intent(context, RssProviderIntentService.class);
                    serviceIntent.setAction("insert_feed_from_apk");
                    serviceIntent.putExtra("package_name", packageName);
                    context.startService(serviceIntent);
                }
			}
		}
	}

    /**
     * Launch plugin running it main Launcher activity.
     *
     * @param context
     *          context
     * @param packageName
     *          plugin package
     */
    private void launchPlugin(final Context context, final String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // Packages with no launcher activity give a null intent and are skipped quietly.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

}
