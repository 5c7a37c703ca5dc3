package com.evririo.lockscreen.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.persistency.DatabaseHelper;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.BannerAdData;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Store and manage BannerAdData database table.
 */
public class BannerAdStore {
    private static final String TAG = BannerAdStore.class.getCanonicalName();
    /**
     * RuntimeExceptionDao throws unchecked exceptions, so persistBannerAd catches Exception rather
     * than SQLException.
     */
    private final RuntimeExceptionDao<BannerAdData, String> dao;

    public BannerAdStore() {
        Application app = Application.getInstance();
        this.dao = app.getComponent(DatabaseHelper.class).getRuntimeExceptionDao(BannerAdData.class);
    }


    /**
     * Persist BannerAd
     * @param config - banner ad data to save, or to delete when not enabled
     */
    public void persistBannerAd(final BannerAdData config, final boolean enabled) {
        // The enabled argument decides between write and delete, not the data itself. Failures are
        // logged and not passed on.
        try {
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    saveOrDeleteBannerAd(config, enabled);
                    return null;
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "persistBannerAdConfiguration - unexpected error", e);
        }
    }


    /**
     * create if does not exists or update data in database, or delete it when not enabled
     * @param bannerAdData - AdData
     */
    private void saveOrDeleteBannerAd(BannerAdData bannerAdData, boolean enabled) {
        if (enabled) {
            dao.createOrUpdate(bannerAdData);
        } else {
            dao.delete(bannerAdData);
        }
    }

    public void deleteBannerAd(BannerAdData config) {
        // Not wrapped in a try, so a database error reaches the caller.
        dao.delete(config);
    }

    /**
     * @param targetStarterId - requested targetStarterId
     * @return the first stored BannerAdData of the target starter, or null if there is none.
     */
    @Nullable
    public BannerAdData getBannerAd(@NonNull String targetStarterId) {
        List<BannerAdData> result = null;
        try {
            result = dao
                    .queryBuilder()
                    .where()
                    .eq("target_starter", targetStarterId)
                    .query();
        } catch (SQLException e) {
            Logger.e(TAG, "getConfiguration - unexpected error", e);
        }
        // Several rows may match one starter, and only the first is returned. A query error also
        // gives null.
        return result == null || result.isEmpty() ? null : result.get(0);
    }
}
