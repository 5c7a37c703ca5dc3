/*
 * Legacy SQLite store of interstitial configuration rows, one per trigger id, kept in table
 * "interstitials" of "interstitials.db" at schema version 3. onCreate builds the full schema and
 * onUpgrade adds columns step by step from older versions. save replaces a row by trigger id, and
 * getAll maps every row back to InterstitialData. OrmInterstitialStore's migration reads rows
 * through getAll and deletes each one with deleteById.
 */
package com.evririo.lockscreen.plugins.interstitials;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.TrackedCursor;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.evririo.start.server.recommender.model.InterstitialData;

import java.util.ArrayList;
import java.util.List;

/**
 * @deprecated Should not be used anymore.
 */
@Deprecated
final class InterstitialSqliteHelper extends SQLiteOpenHelper implements InterstitialStore {
    private static final String TAG = InterstitialSqliteHelper.class.getSimpleName();

    /**
     * Projection for getAll, built from the Columns enum so the names match the schema.
     */
    private static final String[] columnNames = {
            Columns.triggerId.name(),
            Columns.pluginId.name(),
            Columns.pluginEvent.name(),
            Columns.unitId.name(),
            Columns.setterName.name(),
            Columns.enablePreloading.name(),
            Columns.noDelay.name()
    };

    public InterstitialSqliteHelper(Context context) {
        // The application context is passed so the helper does not hold an activity. Version 3 has
        // to agree with the default branch of onUpgrade, which keeps the table only when the
        // target is 3.
        super(context.getApplicationContext(),
                "interstitials.db",
                TrackedCursor.getCursorFactory(),
                3);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // triggerId is the primary key, which lets save replace an existing row and lets
        // deleteById remove a single row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.interstitials +
                " (" + Columns.triggerId + " TEXT PRIMARY KEY," +
                Columns.pluginId + " TEXT," +
                Columns.pluginEvent + " TEXT," +
                Columns.unitId + " TEXT," +
                Columns.setterName + " TEXT," +
                Columns.enablePreloading + " INTEGER," +
                Columns.noDelay + " INTEGER)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.debug(TAG, "onUpgrade() - oldVersion = " + oldVersion + " newVersion = " + newVersion);

        // Cases fall through, so an old database gets each later step in order: going from 1 to 3
        // adds enablePreloading, then noDelay. Each step returns early once the target version is
        // reached; for example, 1 to 2 adds only enablePreloading.
        switch (oldVersion) {
            case 1:
                if (newVersion == 1) {
                    return;
                }
                // Existing rows get 0, which getAll reads as false.
                String sql = ("ALTER TABLE " + Tables.interstitials + " ADD COLUMN " + Columns.enablePreloading + " INTEGER DEFAULT 0");
                db.execSQL(sql);
                // falls through
            case 2:
                if (newVersion == 2) {
                    return;
                }
                sql = "ALTER TABLE " + Tables.interstitials + " ADD COLUMN " + Columns.noDelay + " INTEGER DEFAULT 0";
                db.execSQL(sql);
                // falls through
            default:
                // Reached after both steps or for any other old version. With target 3 the table
                // is kept as is; any other target drops the table and recreates it empty with the
                // current schema.
                if (newVersion != 3) {
                    Logger.debug(TAG, "onUpgrade() - Default case.");
                    db.execSQL("DROP TABLE " + Tables.interstitials);
                    onCreate(db);
                }
        }
    }

    @Override
    public void save(@NonNull InterstitialData data) {
        Assertions.assertTrue("should not be used", false);

        String triggerId = data.getTrigger();
        String pluginId = data.getTargetStarter();
        String pluginEvent = data.getEvent();
        String unitId = data.getUnitId();
        String setterName = data.getSetterName();
        boolean enablePreloading = data.isEnablePreloading();
        boolean noDelay = data.isNoDelay();
        final SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Columns.triggerId.name(), triggerId);
        values.put(Columns.pluginId.name(), pluginId);
        values.put(Columns.pluginEvent.name(), pluginEvent);
        values.put(Columns.unitId.name(), unitId);
        values.put(Columns.setterName.name(), setterName);
        // Booleans are stored as 1 or 0 in INTEGER columns.
        values.put(Columns.enablePreloading.name(), enablePreloading ? 1 : 0);
        values.put(Columns.noDelay.name(), noDelay ? 1 : 0);

        // CONFLICT_REPLACE makes this an upsert keyed on triggerId.
        sqLiteDatabase.insertWithOnConflict(Tables.interstitials.name(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void deleteById(final String trigger) {
        final SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // The trigger is bound as a parameter. When the id is absent, zero rows are deleted and
        // that count is only logged.
        int numDeleted = sqLiteDatabase.delete(Tables.interstitials.name(), Columns.triggerId.name() + "=?", new String[] { trigger });
        Logger.debug(TAG, "delete: " + numDeleted);
    }

    @Override
    public List<InterstitialData> getAll() {
        final List<InterstitialData> result = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // The cursor is wrapped by TrackedCursor and closed in finally, even if a column
            // lookup throws.
            cursor = TrackedCursor.wrap(db.query(Tables.interstitials.name(),
                    columnNames,
                    null, null, null, null, null));
            while (cursor.moveToNext()) {
                InterstitialData interstitialData = new InterstitialData();
                interstitialData.setTargetStarter(cursor.getString(cursor
                        .getColumnIndexOrThrow(Columns.pluginId.name())));
                interstitialData.setEvent(cursor.getString(cursor
                        .getColumnIndexOrThrow(Columns.pluginEvent.name())));
                interstitialData.setUnitId(cursor.getString(cursor
                        .getColumnIndexOrThrow(Columns.unitId.name())));
                interstitialData.setSetterName(cursor.getString(cursor
                        .getColumnIndexOrThrow(Columns.setterName.name())));
                // Any stored value other than 1 reads as false.
                interstitialData.setEnablePreloading( cursor.getInt (
                        cursor.getColumnIndexOrThrow(Columns.enablePreloading.name())) == 1);
                interstitialData.setNoDelay(cursor.getInt (
                        cursor.getColumnIndexOrThrow(Columns.noDelay.name())) == 1);

                // The triggerId column is not read here; the trigger is rebuilt from the starter
                // and event through InterstitialsManager.buildKey.
                String trigger = InterstitialsManager.buildKey(interstitialData.getTargetStarter(), interstitialData.getEvent());
                interstitialData.setTrigger(trigger);
                interstitialData.normalizeProvider();
                result.add(interstitialData);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Table and column names come from the enum constant names, so renaming a constant changes the
     * SQL schema.
     */
    private enum Tables {
        interstitials
    }

    /**
     * Column names in database
     */
    private enum Columns {
        triggerId,
        pluginId,
        pluginEvent,
        unitId,
        setterName,
        enablePreloading,
        noDelay
    }
}
