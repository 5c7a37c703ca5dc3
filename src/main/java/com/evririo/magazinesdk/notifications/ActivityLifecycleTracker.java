/*
 * Watches every activity of the app and passes what it sees to two weakly held collaborators. Each
 * resume marks the app as in the foreground and suppresses the shortcut manager. Each pause clears
 * that flag and lifts the suppression. An ad activity that starts while the interstitial manager
 * has a shown ad is handed to that manager. The references are assigned from outside after
 * construction, so every callback checks them for null before use.
 */
package com.evririo.magazinesdk.notifications;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evririo.magazinesdk.interstitials.InterstitialManager;
import com.google.android.gms.ads.AdActivity;

import java.lang.ref.WeakReference;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned by the owning service after construction and null until then; the weak reference
     * lets the manager be collected without this tracker keeping it alive.
     */
    WeakReference<ShortcutManager> shortcutManagerRef;
    WeakReference<InterstitialManager> interstitialRef;
    /**
     * Read by the service at creation to seed the shortcut manager's suppression before any later
     * callback arrives.
     */
    boolean inForeground = false;

    @Override
    public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
        // Only ad activities matter here, and only once an interstitial manager has been attached.
        if (activity instanceof AdActivity && interstitialRef != null) {
            final InterstitialManager interstitialManager = interstitialRef.get();
            if (interstitialManager != null) {
                final AdActivity ad = (AdActivity)activity;
                // The activity is recorded only while the displayed ad is marked shown; in any
                // other case the manager's existing activity reference is left as it was.
                if (interstitialManager.displayedAd != null && interstitialManager.displayedAd.shown) {
                    interstitialManager.adActivity = new WeakReference<>(ad);
                }
            }
        }
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        // When one activity replaces another, the outgoing pause runs before the incoming resume,
        // so the flag ends up true.
        inForeground = true;
        if(shortcutManagerRef != null) {
            ShortcutManager shortcutManager = shortcutManagerRef.get();
            if (shortcutManager != null) {
                shortcutManager.setSuppressed(inForeground);
            }
        }
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        inForeground = false;
        if(shortcutManagerRef != null) {
            final ShortcutManager shortcutManager = shortcutManagerRef.get();
            if (shortcutManager != null) {
                shortcutManager.setSuppressed(inForeground);
            }
        }
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
    }
}
