package com.evririo.lockscreen.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds the browsers that offer custom tabs.
 */
public final class BrowserHelper {

    private BrowserHelper() {
    }

    /** The default browser if it offers custom tabs, else the first one that does, else null. */
    public static String getCustomTabsPackageName(Context context) {
        final PackageManager pm = context.getPackageManager();
        final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        final ResolveInfo defaultBrowser = pm.resolveActivity(view, 0);
        if (defaultBrowser != null && defaultBrowser.activityInfo != null
                && isCustomTabsSupported(context, defaultBrowser.activityInfo.packageName)) {
            return defaultBrowser.activityInfo.packageName;
        }
        final List<ResolveInfo> browsers = pm.queryIntentActivities(view, 0);
        for (ResolveInfo info : browsers) {
            if (isCustomTabsSupported(context, info.activityInfo.packageName)) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }

    public static boolean isCustomTabsSupported(Context context, String packageName) {
        final Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
        final List<ResolveInfo> services = context.getPackageManager().queryIntentServices(service, 0);
        return services != null && !services.isEmpty();
    }
}
