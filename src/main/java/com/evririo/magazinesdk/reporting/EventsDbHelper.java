package com.evririo.magazinesdk.reporting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema version 2. The timestamp column defaults to Unix seconds at insert time.
 */
final class EventsDbHelper extends SQLiteOpenHelper {
    private static final String[] COLUMNS;

    static {
        COLUMNS = new String[]{"_id", "event", "timestamp"};
    }

    public EventsDbHelper(Context context) {
        super(context, "reporting.db", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT,event TEXT,timestamp INTEGER DEFAULT (strftime('%s','now')))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrading from version 1 discards all stored events but keeps the table; other upgrades
        // change nothing.
        if (oldVersion == 1) {
            database.delete("events", null, null);
        }
    }
}
