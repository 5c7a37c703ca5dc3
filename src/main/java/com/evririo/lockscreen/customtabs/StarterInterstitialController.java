/*
 * When built as a starter, opening an item also opens the item's plugin in the LockerActivity and
 * soft-pauses it. If an ad was shown during that open, the plugin's next starterOpen ad event is
 * skipped once.
 */
package com.evririo.lockscreen.customtabs;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.google.common.base.Supplier;

public class StarterInterstitialController extends InterstitialController {

    private boolean isStarter = false;

    public StarterInterstitialController(@NonNull Context context,
                                         @NonNull Supplier<ILockScreenPlugin> pluginRef,
                                         @NonNull Supplier<Activity> activityRef,
                                         String adPlacement,
                                         boolean isStarter) {
        // Always passes true as overrideUrlLoading.
        super(context, pluginRef, activityRef, adPlacement, true);
        this.isStarter = isStarter;
    }

    @Override
    protected void onAfterOpen(@NonNull Uri uri) {
        super.onAfterOpen(uri);
        final ILockScreenPlugin plugin = pluginRef.get();
        LockerActivity activity = (LockerActivity) this.activityRef.get();
        if(this.isStarter && null != activity && null != plugin) {
            // The count was reset for this URI and counts OPENED states, so a value above zero
            // means an interstitial was displayed.
            if(this.displayedAdCount.get() > 0) {
                plugin.skipAdEventOnce("starterOpen");
            }
            activity.openPlugin(plugin.getPluginId(), 0, true);
            activity.softPause2(false);
        }
    }
}
