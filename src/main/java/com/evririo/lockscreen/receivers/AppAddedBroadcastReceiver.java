/*
 * Reacts to package-install broadcasts. Every install refreshes the app lists. When the locker is
 * enabled and the new package name starts with the external plugin prefix, it also logs and
 * reports the package URI and asks the plugin manager to rediscover plugins.
 */
package com.evririo.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.external.ExternalPluginManager;
import com.evririo.lockscreen.settings.AppListHelper;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;

public class AppAddedBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		final String intentAction = intent.getAction();

		if (intentAction != null && intentAction.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
			// Runs for every added package before the plugin filter, so the app lists stay current
			// even after installs that are not plugins.
			AppListHelper.refreshAll(context);
			final Uri data = intent.getData();
			// For package broadcasts the data URI has the form package:<name>, so the
			// scheme-specific part is the bare package name.
			final String pluginPackageName = data.getSchemeSpecificPart();
			final Application application = Application.getInstance();
			if (application.isLockerEnabled() && !TextUtils.isEmpty(pluginPackageName) &&
			    pluginPackageName.startsWith("com.evririo.lockscreen.plugin.external")) {
				final String pluginUri = data.toString();
				Logger.debug("AppAddedBroadcastReceiver", "ACTION_PACKAGE_ADDED: " + pluginUri);
				GA.getInstance(context).reportPackageAdded(pluginUri);

			    final ExternalPluginManager pluginManager = application.getComponent(ExternalPluginManager.class);
			    if (pluginManager != null) {
			    	pluginManager.discoverPlugins();
			    }
			}
		}
	}
}
