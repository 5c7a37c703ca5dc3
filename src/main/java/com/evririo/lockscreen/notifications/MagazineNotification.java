/*
 * Shows a notification whose content is fetched by a MagazineLoader from the DAO's sourceParam.
 * The first MagazineResponseEntity returned becomes the notification, and its action URI decides
 * what a click does. Load results arrive through onLoaded or error, which either hand the entity
 * to loadIcon or report failure through onLoadFailed. On a click, openPlugin and openInBrowser
 * choose between opening the plugin, handing the URI to the StarterInterstitialController, loading
 * it into a reader plugin, or starting NotificationInAppBrowser, and shouldOpenExternally gates
 * the external route. The entity is saved to and restored from a Bundle under one key.
 */
package com.evririo.lockscreen.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.customtabs.InterstitialController;
import com.evririo.lockscreen.customtabs.StarterInterstitialController;
import com.evririo.lockscreen.customtabs.UrlOpener;
import com.evririo.lockscreen.notifications.magazine.MagazineLoader;
import com.evririo.lockscreen.notifications.magazine.MagazineResponseEntity;
import com.evririo.lockscreen.notifications.magazine.MagazineTask;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.ReaderPlugin;
import com.evririo.lockscreen.plugins.controller.IPluginsController;
import com.evririo.lockscreen.plugins.utils.ReplaceUrlHelper;
import com.evririo.lockscreen.plugins.utils.UrlPatterns;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.security.SecurityUtils;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Settings2.Preferences;
import com.google.common.base.Supplier;

import java.util.List;

class MagazineNotification extends AbstractNotification implements MagazineTask.Listener {

    /**
     * Global switch read from a boolean preference whose default comes from a resource; it is one
     * of the four conditions shouldOpenExternally requires.
     */
    private final Supplier<Boolean> mUseExternalBrowserGlobal;
    private final UrlOpener                 actionHandler;
    private final Supplier<Long>            sessionStartTime;
    /**
     * Built with this object, so its results come back through onLoaded and error below.
     */
    private final MagazineLoader            magazineLoader = new MagazineLoader(this);
    /**
     * Set by onLoaded or restoreDetails and cleared by clearDetails. openPlugin, openInBrowser and
     * applyTemplate dereference it without a check, so they rely on it being set before the
     * notification is shown or clicked.
     */
    private       MagazineResponseEntity    magazineResponse;


    MagazineNotification(final Context context, final NotificationDAO dao, final NotificationController pluginRepository,
                          final IPluginsController pluginsController, final SharedPreferences sharedPrefs, final
                          GA.SdkNotificationListener sdkEventsListener) {
        super(context, dao, pluginRepository, pluginsController, sharedPrefs, sdkEventsListener);

        mUseExternalBrowserGlobal = Preferences.newBooleanPreferenceFromRes(context,
                R.string.notification_use_external_browser_key,
                R.bool.notification_use_external_browser);

        // Both suppliers are evaluated whenever the controller calls them, so it gets the starter
        // plugin and the current LockerActivity at that moment rather than at construction.
        actionHandler = new StarterInterstitialController(context,
                new Supplier<ILockScreenPlugin>() {
                    @Override
                    public ILockScreenPlugin get() {
                        return getStarterPlugin();
                    }
                },
                new Supplier<Activity>() {
                    @Override
                    public Activity get() {
                        return LockerActivity.getCurrentActivity();
                    }
                }
                , "notificationOpen", notificationDao.openStarterOnClose);

        sessionStartTime = InterstitialController.createAutoRunDelay(context);

    }

    @Override
    @CallSuper
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        // Nothing is written when no entity is loaded, so restoreDetails then finds no key.
        if (magazineResponse != null) {
            bundle.putSerializable("magazine_response_entity_key", magazineResponse);
        }
    }

    @Override
    protected void clearDetails() {
        magazineResponse = null;
    }

    @Override
    protected void showInterstitial(final ILockScreenPlugin plugin) {
        // When the click will go to the external route, the base class interstitial is skipped.
        if (!shouldOpenExternally()) {
            super.showInterstitial(plugin);
        }
    }

    @Override
    protected boolean restoreDetails(Bundle data) {

        // If the key is absent, the field keeps whatever value it already had.
        if (data.containsKey("magazine_response_entity_key")) {
            magazineResponse = (MagazineResponseEntity) data.getSerializable("magazine_response_entity_key");
        }

        // Tells the caller whether a displayable entity is present after the restore.
        return magazineResponse != null ? true : false;
    }

    @Override
    public void expire() {
        // Reloads the icon for the current entity with the flag set to false, whereas onLoaded
        // passes true; with nothing loaded this does nothing.
        if (magazineResponse != null) {
            loadIcon(magazineResponse, false);
        }
    }

    @Override
    protected void parseSourceParams() {
        // Starts the load; the outcome arrives through onLoaded or error.
        magazineLoader.load(notificationDao.sourceParam);
    }


    @Override
    protected void openPlugin(@NonNull ILockScreenPlugin plugin) {

        // magazineResponse must be not null
        final String actionUri = magazineResponse.getActionUri();

        final LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
        assert lockerActivity != null;

        final String pluginId = plugin.getPluginId();
        // The branches are tried in order: an empty or null URI opens the plugin by id, then the
        // external route, then a ReaderPlugin, and otherwise the in-app browser.
        if (TextUtils.isEmpty(actionUri)) {
            lockerActivity.openPluginById(pluginId);
        } else if (shouldOpenExternally()) {
            actionHandler.openUrl(actionUri);
        } else if (plugin instanceof ReaderPlugin) {
            ReaderPlugin rssPlugin = (ReaderPlugin) plugin;
            SinglePageReader reader = new SinglePageReader(lockerActivity, rssPlugin,
                    rssPlugin.getPluginId(), NotificationDAO.Source.MAGAZINE, rssPlugin);
            //set the url for the reader here
            final String replacedUrl = ReplaceUrlHelper.getInstance().replacePatterns(
                    actionUri, UrlPatterns.VERSION_CODE, UrlPatterns.VERSION_NAME, UrlPatterns.TYPE);

            // The reader starts at the action URI after ReplaceUrlHelper substitutes the version
            // code, version name and type patterns.
            reader.setReaderStartUrl(replacedUrl);

            rssPlugin.loadNotification(reader);

        } else {
            // Reached only when shouldOpenExternally was false, so openInBrowser takes its in-app
            // branch.
            openInBrowser();
        }
    }

    private boolean shouldOpenExternally() {
        // All four must hold: the notification's own flag, the global preference, no keyguard
        // restriction, and security not enabled. If any one is false, the URL stays inside the
        // app.
        return notificationDao.useExternalBrowser && mUseExternalBrowserGlobal.get() && !SecurityUtils.isKeyguardRestricted() && !SecurityService
                .isSecurityEnabled(mContext);
    }

    @Override
    protected void openInBrowser() {
        // magazineResponse can't be null here

        final String actionUri = magazineResponse.getActionUri();

        // Checks the same conditions as openPlugin, so a direct call to openInBrowser can still
        // route to the external handler.
        if (shouldOpenExternally()) {
            actionHandler.openUrl(actionUri);
        } else {
            // The in-app browser receives the source param, the start URL, the MAGAZINE source,
            // the notification name and the target starter as extras.
            final Intent dataIntent = new Intent(mContext, NotificationInAppBrowser.class);
            dataIntent.putExtra("data_source_url_bundle_key", notificationDao.sourceParam);
            dataIntent.putExtra("start_url_bundle_key", actionUri);
            dataIntent.putExtra("notification_source_bundle_key", NotificationDAO.Source.MAGAZINE);
            dataIntent.putExtra("notification_name_bundle_key", getName());
            dataIntent.putExtra("plugin_id_bundle_key", notificationDao.targetStarter);
            mContext.startActivity(dataIntent);
        }
    }

    @Override
    protected void applyTemplate(final Bitmap icon, final NotificationDetails details, final boolean recordImpression) {
        super.applyTemplate(icon, details, recordImpression);
        final String actionUri = magazineResponse.getActionUri();
        // After the base template is applied, a non-empty URI bound for the external route is
        // passed to mayLaunchUrl ahead of any click; for in-app routes nothing is prepared.
        if (!TextUtils.isEmpty(actionUri) && shouldOpenExternally()) {
            actionHandler.mayLaunchUrl(Uri.parse(actionUri));
        }
    }



    @Override
    public void onLoaded(@NonNull List<MagazineResponseEntity> list) {
        // Only the first entity is used. An empty list is turned into a load failure, so it
        // follows the same path as a server error.
        if (!list.isEmpty()) {
            magazineResponse = list.get(0);
            loadIcon(magazineResponse, true);
        } else {
            onLoadFailed(new Exception("Server returned empty response"));
        }
    }

    @Override
    public void error(@NonNull Exception e) {
        // Load errors go through the same onLoadFailed path as an empty result.
        onLoadFailed(e);
    }


}
