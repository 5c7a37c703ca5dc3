/*
 * Applies server-sent suspension settings to the stored records and answers whether an asset may
 * currently be shown. handleSetter parses the setter, turns its interval into an absolute expiry,
 * and then either writes or deletes one record per asset. The isEnabled family counts unexpired
 * records, and createSuspendedList dumps all records as text. All of them reach the database
 * through daoSupplier, whose lookup onBackgroundStart triggers early on a worker thread.
 */
package com.evririo.lockscreen.utils.suspendMonetization;

import android.support.annotation.WorkerThread;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.partner.lifecycle.WorkerCallback;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.Performance;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.common.base.Supplier;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class SuspendMonetizationHandler implements WorkerCallback {

    private static final String TAG = SuspendMonetizationHandler.class.getSimpleName();

    /**
     * The lookup is deferred: the constructor only wraps it, so the persistency manager is not
     * touched until get() is called.
     */
    private Supplier<Dao<SuspendMonetizationData, String>> daoSupplier;

    public SuspendMonetizationHandler(final Application application) {
        this.daoSupplier = MemoizingSupplier.of(new Supplier<Dao<SuspendMonetizationData, String>>() {
            @Override
            public Dao<SuspendMonetizationData, String> get() {
                return loadDao();
            }

            Dao<SuspendMonetizationData, String> loadDao() {
                return application.getPersistencyManager().getDao(SuspendMonetizationData.class);
            }
        });
    }

    /**
     * The expiry is computed even for a disable request, but delete matches records by id (the
     * asset type), so its value does not matter there. Example: interval 3600 with assets [BANNER]
     * writes a BANNER record expiring one hour from now; the same setter with isEnable false
     * deletes the BANNER row.
     */
    public void handleSetter(GeneralSetter generalSetter) {
        SuspendMonetizationSetter setter = SuspendMonetizationSetter.fromSetter(generalSetter);
        if (setter == null) {
            Logger.d(TAG, "handleSetter() - Suspend Monetization setter is NULL! return!");
            return;
        }
        long expiredTime = toExpiryTime(setter.getInterval());
        final List<SuspendMonetizationData> dataList = setter.retrieveSuspendData(expiredTime);
        if (!generalSetter.isEnable()) {
            try {
                Logger.d(TAG, "handleSetter() - delete! + " + dataList);
                daoSupplier.get().delete(dataList);
            } catch (SQLException e) {
                Logger.e(TAG, "handleSetter() - exception occured! " + e);
            }
        } else {
            // Each record is written separately, so one failing write is logged and the rest still
            // go through.
            for (SuspendMonetizationData data : dataList) {
                try {
                    daoSupplier.get().createOrUpdate(data);
                } catch (SQLException e) {
                    Logger.e(TAG, "handleSetter() - exception occured! " + e);
                }
            }
            Logger.d(TAG, "handleSetter() - createOrUpdate! + " + dataList);
        }
    }

    /**
     * Checks whether monetization is allowed for the given asset type,
     * i.e. whether no suspension record with a future expiry time exists for it.
     *
     * @param assetType Specific advertisement like - ALL, NOTIFICATION, BANNER, INTERSTITIAL, NATIVE_AD, APP_OF_THE_DAY
     * @return true - no active suspension, ad may be shown
     * false - suspended
     */
    public boolean isEnabled(final MonetizationAsset assetType) {
        return isMonetizationEnabled(assetType);
    }

    public boolean isAssetEnabled(final MonetizationAsset assetType) {
        return isMonetizationEnabled(assetType);
    }

    /**
     * Counts records for this asset whose expiry is at or after now. The asset is enabled only
     * when none exist, so an expired record and a missing record both mean enabled. Database
     * errors are rethrown unchecked rather than answered with a default.
     */
    public boolean isMonetizationEnabled(final MonetizationAsset assetType) {
        Performance.Trace trace = Performance.Trace.getNull();
        try {
            final long count = daoSupplier.get().queryBuilder().where()
                    .eq("assetType", assetType)
                    .and()
                    .ge("expiredTime", System.currentTimeMillis())
                    .countOf();
            Logger.d(TAG, "isMonetizationEnabled() - for " + assetType + ": " + (count < 1));
            return count < 1;
        } catch (SQLException e) {
            Logger.d(TAG, "isMonetizationEnabled() - EXCEPTION: " + e);
            throw new RuntimeException("isMonetizationEnabled - invalid data!", e);
        } finally {
            trace.done();
        }
    }

    public String getSuspendedList() {
        return createSuspendedList();
    }

    /**
     * Produces comma-separated asset=expiry pairs for every stored record, expired ones included,
     * e.g. "BANNER=5000,GIFT=5000". With no records it returns an empty string.
     */
    public String createSuspendedList() {
        final StringBuilder builder = new StringBuilder();
        String result = "";
        try {
            try {
                final Iterator<SuspendMonetizationData> iterator = daoSupplier.get().queryBuilder().where()
                                                                .isNotNull("expiredTime")
                                                                .query().iterator();
                {
                    String sep = "";
                    while (iterator.hasNext()) {
                        final SuspendMonetizationData data = iterator.next();
                        builder.append(sep);
                        builder.append(data.getAssetType());
                        builder.append("=");
                        builder.append(data.getExpiredTime());
                        sep = ",";
                    }
                }
                result = builder.toString();
            } catch (SQLException e) {
                Logger.e(TAG, "createSuspendedList() - exception is thrown! ", e);
                // result is still empty here, since it is only assigned after the loop completes.
                return result;
            }
            Logger.d(TAG, "createSuspendedList() - list is: " + result);
        } catch (Throwable e) {
            // any other failure is ignored; the current result is returned
        }
        // Any other failure, including one from logging, also lands here with either the empty or
        // the completed string.
        return result;
    }

    private long toExpiryTime(final long expiryTimeSeconds) {
        // The interval is in seconds; 3600 becomes now plus 3,600,000 ms.
        return (expiryTimeSeconds * 1000) + System.currentTimeMillis();
    }

    @WorkerThread
    @Override
    public void onBackgroundStart() {
        daoSupplier.get();
    }
}
