/*
 * Stores interstitial data through an ORMLite RuntimeExceptionDao for InterstitialData keyed by
 * trigger string, obtained from the application's persistency manager. The dao is built inside a
 * MemoizingSupplier, and building it first moves any rows left in the legacy SQLite store into the
 * dao. Because save, deleteById and getAll all go through that supplier, each of them works on
 * data that has already passed through the migration.
 */
package com.evririo.lockscreen.plugins.interstitials;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.Performance.Trace;
import com.evririo.start.server.recommender.model.InterstitialData;
import com.google.common.base.Supplier;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

class OrmInterstitialStore implements InterstitialStore {

    private static final String TAG = OrmInterstitialStore.class.getSimpleName();
    /**
     * Wrapped in MemoizingSupplier so later calls reuse the dao produced by the first call, along
     * with the migration done while producing it.
     */
    private final Supplier<RuntimeExceptionDao<InterstitialData, String>> daoSupplier = MemoizingSupplier.of(
            new Supplier<RuntimeExceptionDao<InterstitialData, String>>() {
                @Override
                public RuntimeExceptionDao<InterstitialData, String> get() {
                    final Application application = Application.getInstance();
                    final RuntimeExceptionDao<InterstitialData, String> result = application
                            .getPersistencyManager()
                            .getRuntimeExceptionDao(InterstitialData.class);
                    migrateLegacyData(application, result);

                    return result;
                }
            });

    /**
     * Moves all entries of the legacy sqlite storage into the ORM dao and deletes them from the legacy storage.
     */
    private static void migrateLegacyData(final Application application, final RuntimeExceptionDao<InterstitialData, String> dao) {
        final Trace trace = Trace.getNull();
        // Opening the helper may create or upgrade interstitials.db before getAll reads it.
        final InterstitialSqliteHelper legacyStorage = new InterstitialSqliteHelper(application);
        final List<InterstitialData> legacyList = legacyStorage.getAll();
        int numLinesChanged = 0;
        for (InterstitialData legacyData : legacyList) {
            // createOrUpdate means a trigger already in the dao is updated rather than duplicated.
            // Each legacy row is deleted right after it is copied.
            final Dao.CreateOrUpdateStatus status = dao.createOrUpdate(legacyData);
            numLinesChanged += status.getNumLinesChanged();

            legacyStorage.deleteById(legacyData.getTrigger());
        }

        dao.queryForAll();

        Logger.debugFormat(TAG, "performMigration - done: size=%s numLinesChanged=%s execTime=%s",
                legacyList.size(), numLinesChanged, trace.getDuration());
    }

    @Override
    public void save(@NonNull final InterstitialData data) {
        // Inserts or updates the row by the data's trigger id.
        daoSupplier.get().createOrUpdate(data);
    }

    @Override
    public void deleteById(final String trigger) {
        daoSupplier.get().deleteById(trigger);
    }

    @Override
    public List<InterstitialData> getAll() {
        return daoSupplier.get().queryForAll();
    }
}
