/*
 * Opens the local SQLite database "theme_promotions.db", schema version 1, which stores promotions
 * keyed by name with thumbnail and click URLs and an order, and creates its cursors through
 * TrackedCursor's factory.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evririo.lockscreen.utils.TrackedCursor;

final class PromotionsDbHelper extends SQLiteOpenHelper {

    public PromotionsDbHelper(Context context) {
        // The application context keeps the helper from holding on to an activity.
        super(context.getApplicationContext(), "theme_promotions.db", TrackedCursor.getCursorFactory(), 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // createdDate is filled by SQLite when a row is inserted; name as primary key forbids
        // duplicate promotions.
        final String query = "CREATE TABLE IF NOT EXISTS promotions (name TEXT PRIMARY KEY,thumbnailUrl TEXT,clickUrl TEXT,_order INTEGER,createdDate DATETIME DEFAULT CURRENT_TIMESTAMP)";

        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static class Columns {
        /**
         * Projection for queries; createdDate is left out.
         */
        static final String[] columns = {"name" ,"thumbnailUrl","clickUrl","_order"};
    }

}
