/*
 * Opens a URL in the best matching app, using a Custom Tab when the chosen app supports one.
 * openItem resolves the default handler for an ACTION_VIEW intent. When there is no default, or
 * only the system chooser, it falls back to the full match list and favours a package containing
 * "chrome". It then launches a Custom Tab, starts the intent aimed at that activity, or starts the
 * bare intent. Sessions are fetched lazily through Application and cached, and onBeforeOpen and
 * onAfterOpen wrap each open.
 */
package com.evririo.lockscreen.customtabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.customtabs.CustomTabsManager.TabSession;
import com.evririo.lockscreen.utils.Logger;

import java.util.List;

/**
 * This class makes the easy call to open an URL.
 */
public class UrlOpener {
    protected static final String TAG = UrlOpener.class.getSimpleName();

    protected final Context context;
    private final PackageManager packageManager;
    private final TabSession.AnimationPair startAnimations;
    private final TabSession.AnimationPair exitAnimations;
    private TabSession session;

    public UrlOpener(@NonNull Context context, boolean isNoLockscreenMode) {
        this(context, context.getPackageManager(), isNoLockscreenMode);
    }

    UrlOpener(@NonNull Context context, @NonNull PackageManager packageManager, boolean isNoLockscreenMode) {
        this.context = context;
        this.packageManager = packageManager;

        // No-lockscreen mode slides the tab in and out. Otherwise both opening and closing only
        // fade.
        if (isNoLockscreenMode) {
            this.startAnimations = new TabSession.AnimationPair(R.anim.slide_to_right, R.anim.fade_out);
            this.exitAnimations = new TabSession.AnimationPair(R.anim.fade_in, R.anim.slide_out_to_left);
        } else {
            this.startAnimations = new TabSession.AnimationPair(R.anim.fade_in, R.anim.fade_out);
            this.exitAnimations = new TabSession.AnimationPair(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * @return created intent for any link that should be handled by an
     * available application.
     */
    private static Intent createViewIntent(Uri uri) {
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and Android
        // starts activities from such a context only in a new task.
        return new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public final void openUrl(@NonNull String url) {
        openItem(Uri.parse(url));
    }

    /**
     * Opens provided url
     */
    public void openItem(@NonNull Uri uri) {
        Logger.debugFormat(TAG, "openItem: url=%s launcher=%s", uri, session);

        onBeforeOpen(uri);

        final Intent viewIntent = createViewIntent(uri);
        final ResolveInfo info = packageManager.resolveActivity(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
        final ActivityInfo activityInfo;

        // When several apps handle the URL and none is the default, resolveActivity returns the
        // system chooser, whose class name contains "ResolverActivity". That case is treated like
        // having no default, so that one specific app can be picked.
        if (info == null || info.activityInfo.name.contains("ResolverActivity")) {
            final List<ResolveInfo> resolveInfos = packageManager
                    .queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if (resolveInfos.isEmpty()) {
                activityInfo = null;
            } else {
                ActivityInfo foundActivityInfo = findChromeActivity(resolveInfos);
                // Example: matches from packages "a.browser" and "x.chrome.y" pick the second one.
                // With no chrome match, the first entry in the list is used.
                activityInfo = foundActivityInfo != null ? foundActivityInfo : resolveInfos.get(0).activityInfo;
            }
        } else {
            activityInfo = info.activityInfo;
        }

        if (activityInfo == null) {
            // With no matching activity found, the unaimed view intent is started as is.
            context.startActivity(viewIntent);
        } else if (BrowserHelper.isCustomTabsSupported(context, activityInfo.applicationInfo.packageName)) {
            launchCustomTab(uri, activityInfo.applicationInfo.packageName);
        } else {
            viewIntent.setComponent(
                    new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
            context.startActivity(viewIntent);
        }

        onAfterOpen(uri);
    }

    /**
     * Finds ActivityInfo for a chrome Activity
     */
    @Nullable
    private ActivityInfo findChromeActivity(List<ResolveInfo> resolveInfos) {
        if (resolveInfos == null) return null;

        // Returns the first entry, in list order, whose package name contains "chrome" anywhere.
        // No match returns null.
        for (ResolveInfo info : resolveInfos) {
            if (info.activityInfo.packageName.contains("chrome")) {
                return info.activityInfo;
            }
        }
        return null;
    }

    /**
     * Called before the url is opened.
     */
    protected void onBeforeOpen(@NonNull Uri uri) {
    }

    protected void onAfterOpen(@NonNull Uri uri) {
    }

    /**
     * Main condition - if a CustomTabs is supported
     */
    private boolean canPrefetch(@NonNull Uri uri) {
        return canUseCustomTabs();
    }

    /**
     * Prepares a {@link android.support.customtabs.CustomTabsIntent}.
     *
     * @return CustomTabsIntent that is ready for launching
     */
    protected CustomTabsIntent createCustomTabsIntent() {
        // In this class this is used only when no TabSession exists, so the builder has no session
        // and sets only an exit animation.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.enableUrlBarHiding();
        builder.setShowTitle(true);
        builder.enableUrlBarHiding();
        builder.setToolbarColor(Color.WHITE);
        builder.setExitAnimations(context, 0, R.anim.fade_out);
        return builder.build();
    }

    /**
     * Should be called before {@link #openItem(Uri)} is called.
     */
    public void mayLaunchUrl(@NonNull Uri uri) {
        // Prefetching needs both a Custom Tabs package and a session, and a session needs an
        // Activity. Without either, the call only logs.
        if (canPrefetch(uri)) {
            TabSession session = getSession();
            if (session != null) {
                session.mayLaunchUrl(uri);
            }
        }
        Logger.debugFormat(TAG, "mayLaunchUrl: url=%s launcher=%s", uri, this.session);
    }

    /**
     * @return true if Custom Tabs IS supported
     */
    protected boolean canUseCustomTabs() {
        // Checks for any installed Custom Tabs browser, not the app that openItem would resolve.
        return BrowserHelper.getCustomTabsPackageName(context) != null;
    }

    /**
     * Launches CustomTabs activity.
     *
     * @param packageName package used for launching
     */
    private void launchCustomTab(@NonNull Uri item, @Nullable String packageName) {
        TabSession session = getSession();
        if (session != null) {
            // The session path sets the package, looking one up when it is null, and uses the
            // animations chosen in the constructor.
            session.launchUrl(item, packageName, startAnimations, exitAnimations);
        } else {
            CustomTabsIntent customTabsIntent = createCustomTabsIntent();
            Intent intent = customTabsIntent.intent;
            // Without a session there may be no Activity, so NEW_TASK is added and the package is
            // pinned to the resolved browser. The builder's start animation bundle is then passed
            // to startActivities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(item);
            intent.setPackage(packageName);
            ContextCompat.startActivities(context, new Intent[]{intent}, customTabsIntent.startAnimationBundle);
        }
    }

    @Nullable
    private TabSession getSession() {
        // A null session is retried on every call, so one is created once an Activity becomes
        // available. From then on that first session is reused.
        if (session == null) {
            Activity activity = getActivity();
            if (activity != null) {
                session = Application.getInstance().getCustomTabsLauncher(activity, new CustomTabsCallback());
            }
        }
        return session;
    }

    @Nullable
    protected Activity getActivity() {
        // Falls back to LockerActivity's current activity when this opener was built with a
        // non-Activity context. The result may be null.
        return context instanceof Activity
                ? (Activity) context
                : LockerActivity.getCurrentActivity();
    }
}
