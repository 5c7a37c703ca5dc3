package com.evririo.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.external.ExternalPluginManager;
import com.evririo.lockscreen.settings.AppListHelper;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.utils.Logger;

/**
 * PACKAGE_REMOVED: the app lists of the shortcut pickers are refreshed; a removed theme package
 * is deleted from the themes (the current theme falls back when it was the one), and a removed
 * external plugin drops out of the plugins.
 */
public class AppRemoveBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Uri data = intent.getData();
        if (!Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || data == null
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        AppListHelper.refreshAll(context);
        final String packageName = data.getSchemeSpecificPart();
        final Application application = Application.getInstance();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Logger.debug("AppRemoveBroadcastReceiver", "ACTION_PACKAGE_REMOVED: " + packageName);
        final ThemeManager themeManager = application.getThemeManager();
        if (packageName.startsWith("com.evririo.lockscreen.theme.") || ThemeManager.isDynamicThemePackage(packageName)) {
            themeManager.deleteTheme(packageName);
            themeManager.checkCurrentlySetTheme();
        } else if (packageName.startsWith("com.evririo.lockscreen.plugin.external")) {
            final ExternalPluginManager pluginManager = application.getComponent(ExternalPluginManager.class);
            if (pluginManager != null) {
                pluginManager.discoverPlugins();
            }
        }
    }
}
