/*
 * Persists per-trigger PersistentState rows through an ORMLite dao fetched from the application's
 * persistency manager inside a MemoizingSupplier. save inserts or updates a row and logs whether
 * it was created or updated, and load looks up a state by its trigger id.
 */
package com.evririo.lockscreen.plugins.interstitials;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.google.common.base.Supplier;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

class OrmStateStore implements StateStore {

    private static final String TAG = OrmStateStore.class.getSimpleName();
    private final MemoizingSupplier<RuntimeExceptionDao<PersistentState, String>> daoSupplier = MemoizingSupplier.of(
            new Supplier<RuntimeExceptionDao<PersistentState, String>>() {
                @Override
                public RuntimeExceptionDao<PersistentState, String> get() {
                    return Application.getInstance().getPersistencyManager()
                            .getRuntimeExceptionDao(PersistentState.class);
                }
            });

    @Override
    public void save(@NonNull final PersistentState data) {
        // createOrUpdate decides by the object's id, so saving a loaded and modified state
        // overwrites its existing row.
        final Dao.CreateOrUpdateStatus status = daoSupplier.get().createOrUpdate(data);
        Logger.debugFormat(TAG, "update: data=%s new=%s updated=%s rows=%s",
                data,
                status.isCreated(),
                status.isUpdated(),
                status.getNumLinesChanged());
    }

    @Nullable
    @Override
    public PersistentState load(final String trigger) {
        // Returns null when no state has been saved for this trigger.
        return daoSupplier.get().queryForId(trigger);
    }
}
