/*
 * Turns a server recommendation into an in-app upgrade. processRecommendation parses the setter's
 * JSON payload into UpgradeData and rejects data that fails isDataOk. It then requires a version
 * code higher than the installed one, permission from both app config and the user setting, Wi-Fi
 * when the offer demands it, and a URL. When every check passes, starting UpgradeService is posted
 * as a task to ConnectionStateListener rather than started directly.
 */
package com.evririo.lockscreen.agent;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.component.Preferences;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.theme.server.RecommendationConsumer;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.evririo.start.server.recommender.model.UpgradeData;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * Processes Upgrade data (execute upgrade logic in background)
 */
public class UpgradeRecommendationConsumer implements RecommendationConsumer<GeneralSetter> {
    private static final String TAG = UpgradeRecommendationConsumer.class.getSimpleName();

    private final Context mContext;

    public UpgradeRecommendationConsumer(final Context context) {
        mContext = context;
    }

    /**
     * Check if upgrade is available: the offered version is newer than the running one,
     * the upgrade is allowed by user preferences and application configuration, and a URL is given.
     */
    private boolean isUpgradeAvailable(final UpgradeData upgradeData) {
        boolean newerVersion;
        final int newVersionCode = upgradeData.getAvailableVersion();
        // The checks short-circuit: the permission and Wi-Fi checks run only when the version is
        // newer, and a null URL is checked last.
        newerVersion = isNewerVersion(newVersionCode)
                && isUpgradeAllowed(upgradeData)
                && upgradeData.getUrl() != null;
        Logger.debug(TAG, String.format("checkUpgradability: result=%s availableVersion=%s",
                newerVersion, newVersionCode));
        return newerVersion;
    }

    /**
     * Check if an upgrade is allowed by the application configuration and settings
     */
    private boolean isUpgradeAllowed(final UpgradeData upgradeData) {
        final Application application = Application.getInstance();
        final Preferences appConfig = application.getComponentProvider();
        final boolean isFullScreenFeatureEnabled = appConfig.appPreferences.allowSilentUpgrade.get();

        // Both flags must be true. The user setting counts as enabled until it has been stored as
        // false.
        final boolean isInAppUpgradeAllowed = isFullScreenFeatureEnabled &&
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean(mContext.getResources().getString(R.string.setting_in_app_upgrade), true);

        // Wi-Fi is queried only for a wifi-only offer that is otherwise allowed. For example,
        // wifi-only with no Wi-Fi gives true && (false || false) = false, while an offer that is
        // not wifi-only passes on any connection.
        boolean shouldDownloadViaWifi = false;
        if (isInAppUpgradeAllowed && upgradeData.isWifiOnly()) {
            shouldDownloadViaWifi = ConnectionStateListener.getInstance().isWifiConnected();
        }

        return isInAppUpgradeAllowed && (!upgradeData.isWifiOnly() || shouldDownloadViaWifi);
    }

    /**
     * Check if ongoing application version is older than new one available
     */
    private static boolean isNewerVersion(final int newVersionCode) {
        final Application app = Application.getInstance();
        // The comparison is strict, so an offer with the same version code as the running app,
        // such as 120 against 120, is not treated as newer.
        return app.getAppVersionInfo().versionCode < newVersionCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processRecommendation(final GeneralSetter setter) throws
            ProcessingException {

        UpgradeData upgradeData;
        try {
            // A null payload is parsed as an empty string. An IOException from the adapter is
            // rethrown as a ProcessingException.
            upgradeData = new Gson().getAdapter(UpgradeData.class).
                    fromJson(Strings.nullToEmpty(setter.getData()));
        } catch (IOException ex) {
            throw new ProcessingException(ex);
        }
        if (!upgradeData.isDataOk()) {
            throw new ProcessingException("isDataOk failed");
        }
        final boolean checkUpgradability = isUpgradeAvailable(upgradeData);

        if (checkUpgradability) {
            Logger.debugFormat(TAG, "processRecommendation: setter=%s data=%s checkUpgradability=%s",
                    setter, upgradeData, checkUpgradability);

            // The application context is captured for the deferred task, so the Runnable uses the
            // app-wide context instead of mContext.
            final Context context = mContext.getApplicationContext();
            ConnectionStateListener.getInstance().postTask(new Runnable() {
                public void run() {
                    final Intent intent = UpgradeService.createUpgradeIntent(context, upgradeData);
                    context.startService(intent);
                }
            });

        }
    }

    /**
     * Starts UpgradeService with its plain intent, carrying no UpgradeData and skipping all the
     * availability checks above.
     */
    public void startUpgradeService() {
        final Intent intent = UpgradeService.createIntent(mContext);
        mContext.startService(intent);
    }
}
