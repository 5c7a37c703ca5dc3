/*
 * Keeps native-ad configurations per target starter in an ORMLite table keyed by String.
 * persistConfiguration stores an enabled configuration, or deletes a disabled one, inside a batch
 * task. getConfiguration returns the first stored row for a target starter, or an unsaved disabled
 * default when there is none. Errors are logged and never thrown to the caller.
 */
package com.evririo.lockscreen.ads;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.NativeAdsData;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class NativeAdStore {

    private static final String TAG = NativeAdStore.class.getCanonicalName();

    private Dao<NativeAdsData, String> dao;

    public NativeAdStore() {
        // Needs the Application instance and its persistency manager to exist before any store is
        // built.
        dao = Application.getInstance().getPersistencyManager()
                         .getDao(NativeAdsData.class);
    }

    public void persistConfiguration(final NativeAdsData configuration) {
        try {
            // saveOrDelete catches its own SQLException, so the outer catch only sees failures
            // raised by the batch call itself.
            dao.callBatchTasks((Callable<Void>) () -> {

                saveOrDelete(configuration);
                return null;
            });

        } catch (Exception e) {
            Logger.e(TAG, "persistNativeAdConfiguration - unexpected error", e);
        }
    }

    private void saveOrDelete(final NativeAdsData nativeAdConfiguration) {
        try {
            if (nativeAdConfiguration.isEnabled()) {
                dao.createOrUpdate(nativeAdConfiguration);
            } else {
                // Removing the row is how a configuration is switched off, so a disabled one is
                // never stored.
                dao.delete(nativeAdConfiguration);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "processNativeAdConfiguration: " + e.getMessage());
        }
    }

    public NativeAdsData getConfiguration(@NonNull final String targetStarter) {
        List<NativeAdsData> result = null;
        try {
            // Matches on the target_starter column. If several rows match, only the first returned
            // is used.
            result = dao.queryBuilder()
                        .where()
                        .eq("target_starter", targetStarter)
                        .query();
        } catch (SQLException e) {
            Logger.e(TAG, "getConfiguration - unexpected error", e);
        }
        // A failed query and an empty result both yield the default configuration.
        return (result == null || result.isEmpty()) ? createDefaultConfiguration(targetStarter)
                                                    : result.get(0);
    }

    /**
     * Builds a new object on each call and does not save it, so the next lookup builds another.
     */
    private NativeAdsData createDefaultConfiguration(final String targetStarter) {
        final NativeAdsData configuration = new NativeAdsData();
        configuration.setEnabled(false);
        configuration.setTargetStarter(targetStarter);
        configuration.setAdType(null);
        return configuration;
    }
}
