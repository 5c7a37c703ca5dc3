/*
 * Stores interstitial settings in a SQLite table with one row per event, behind a process-wide
 * singleton that tells its registered observers when a save changes rows. saveAds writes a whole
 * batch in one transaction. Entries with markedForRemoval set are updated or inserted by event,
 * and all others are deleted by event. The nested DatabaseHelper owns the schema and the column
 * order. InterstitialManager reads the table directly through dbHelper in that same order and is
 * told of changes through notifyChanged.
 */
package com.evririo.magazinesdk.interstitials;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.evririo.magazinesdk.utils.Logger;
import com.evririo.magazinesdk.utils.DataObservable;

import java.util.List;

public final class InterstitialDatabase extends DataObservable {
    private static final String LOG_TAG = InterstitialDatabase.class.getSimpleName();
    private static InterstitialDatabase instance;
    /**
     * Package-private so InterstitialManager can query the table directly.
     */
    DatabaseHelper dbHelper;

    private InterstitialDatabase(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the Context from the
     * first call is kept, and later arguments are ignored.
     */
    public static synchronized InterstitialDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialDatabase(context);
        }
        return instance;
    }

    /**
     * Returns true, and notifies observers, only when the transaction committed with at least one
     * changed row.
     */
    public final boolean saveAds(List<InterstitialEntry> ads) {
        int rowsAffected = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (InterstitialEntry entry : ads) {
                boolean doInsert = true;
                long newId;
                // With the flag set the entry is upserted; with it clear, the row for its event is
                // deleted, and a delete that matches nothing adds nothing to the count.
                if (entry.markedForRemoval) {
                    ContentValues values = new ContentValues();
                    values.put(DatabaseHelper.COLUMN_EVENT, entry.event);
                    values.put(DatabaseHelper.COLUMN_UNIT_ID, entry.unitId);
                    values.put(DatabaseHelper.COLUMN_AUTOCLOSE_TIME, entry.autocloseTime);
                    values.put(DatabaseHelper.COLUMN_PRELOAD_ENABLED, entry.preloadEnabled ? 1 : 0);
                    values.put(DatabaseHelper.COLUMN_LOADING_WAIT_TIME, entry.loadingWaitTime);
                    values.put(DatabaseHelper.COLUMN_SETTER_NAME, entry.setterName);
                    // The update runs first; because event is the primary key, at most one row can
                    // match.
                    if (db.updateWithOnConflict(
                            DatabaseHelper.TABLE,
                            values, DatabaseHelper.COLUMN_EVENT + "=?",
                            new String[]{entry.event},
                            SQLiteDatabase.CONFLICT_ABORT) > 0) {
                        rowsAffected++;
                        doInsert = false;
                    }
                    // The insert runs only when the update matched no row; insertWithOnConflict
                    // returns -1 on failure, which the check below does not count.
                    if (doInsert) {
                        newId = db.insertWithOnConflict(DatabaseHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_ABORT);
                        if (newId > 0) {
                            rowsAffected++;
                        }
                    }
                } else if (db.delete(DatabaseHelper.TABLE,
                        DatabaseHelper.COLUMN_EVENT + "=?", new String[]{entry.event}) > 0) {
                    rowsAffected++;
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.error(LOG_TAG, "Interstitals: " + e.getMessage());
            rowsAffected = 0;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Interstitals: " + e.getMessage());
            rowsAffected = 0;
        } finally {
            db.endTransaction();
        }

        // Example: with three entries, where two upserts succeed and one delete matches nothing,
        // rowsAffected is 2, so observers are notified and true is returned; an empty list gives 0
        // and false.
        boolean notify = rowsAffected > 0;
        if (notify) {
            notifyChanged();
        }
        return notify;
    }

    /**
     * Owns the table schema; version 1 is passed to SQLiteOpenHelper, which calls onUpgrade when
     * that number is raised.
     */
    final static class DatabaseHelper extends SQLiteOpenHelper {
        static final String TABLE = "com_evririo_magazinesdk_interstitials";
        static final String COLUMN_EVENT = "event";
        static final String COLUMN_UNIT_ID = "unit_id";
        static final String COLUMN_AUTOCLOSE_TIME = "autoclose_time";
        static final String COLUMN_PRELOAD_ENABLED = "preload_enabled";
        static final String COLUMN_LOADING_WAIT_TIME = "loading_wait_time";
        static final String COLUMN_SETTER_NAME = "setterName";
        /**
         * The order matters: AdEntriesLoader reads cursor columns 0 to 5 by position in exactly
         * this order.
         */
        public static final String[] COLUMNS = {
                COLUMN_EVENT,
                COLUMN_UNIT_ID,
                COLUMN_AUTOCLOSE_TIME,
                COLUMN_PRELOAD_ENABLED,
                COLUMN_LOADING_WAIT_TIME,
                COLUMN_SETTER_NAME
        };
        public DatabaseHelper(Context context) {
            super(context, "com_evririo_magazinesdk_interstitials.db", null, 1);
        }


        @Override
        public final void onCreate(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder(128);
            builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE)
                    .append(" (").append(COLUMN_EVENT).append(" TEXT PRIMARY KEY,")
                    .append(COLUMN_UNIT_ID).append(" TEXT,")
                    .append(COLUMN_AUTOCLOSE_TIME).append(" INTEGER,")
                    .append(COLUMN_PRELOAD_ENABLED).append(" INTEGER,")
                    .append(COLUMN_LOADING_WAIT_TIME).append(" INTEGER,")
                    .append(COLUMN_SETTER_NAME).append(" TEXT)");
            db.execSQL(builder.toString());
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            StringBuilder builder = new StringBuilder(128);
            builder.append("DROP TABLE ").append(TABLE);
            db.execSQL(builder.toString());
            onCreate(db);
        }
    }
}
