/*
 * Owns the SQLite file behind UrlDao: creates the urls table and the next_article_urls table that
 * references it, turns on foreign keys for writable connections, and migrates older files step by
 * step to version 7. UrlSchema holds the column arrays that UrlDao uses both as projections and as
 * index maps, plus the ALTER statements used in migration.
 */
package com.evririo.lockscreen.plugins.webview.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evririo.lockscreen.utils.TrackedCursor;

public class UrlDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The order of each array is the cursor column order UrlDao relies on, so inserting a name
     * shifts every later index in its reader.
     */
    static class UrlSchema {
        static final String[] URL_COLUMNS = {"_id","starter_name", "title", "description", "url", "icon", "screen", "enabled", "toggle", "visible", "setter_name","intercept_gestures", "disable_client_reports", "is_preload_enabled", "use_external_browser"};
        static final String[] URL_NEXT_ARTICLE_COLUMNS = {"_id","starter_name", "title", "description", "url", "icon", "screen", "enabled", "toggle", "visible", "setter_name", "intercept_gestures", "disable_client_reports", "next_article_url", "next_article_enabled", "is_preload_enabled", "use_external_browser"};
        static final String ALTER_INTERCEPT_GESTURES = buildAlterAddColumn("urls", "intercept_gestures");
        static final String ALTER_DISABLE_CLIENT_REPORTS = buildAlterAddColumn("urls", "disable_client_reports");
        static final String ALTER_IS_PRELOAD_ENABLED = buildAlterAddColumn("urls", "is_preload_enabled");
        static final String ALTER_USE_EXTERNAL_BROWSER = buildAlterAddColumn("urls", "use_external_browser");
        /**
         * Added columns get DEFAULT 0 so rows that existed before the migration read as false; for
         * example ("urls", "is_preload_enabled") yields ALTER TABLE urls ADD COLUMN
         * is_preload_enabled INTEGER DEFAULT 0.
         */
        private static String buildAlterAddColumn(String table, String column) {
            return "ALTER TABLE " + table + " ADD COLUMN " + column + " INTEGER DEFAULT 0";
        }
    }


    public UrlDatabaseHelper(final Context context) {
        // Version 7 must stay in step with onCreate and the last onUpgrade case; the application
        // context is used because the singleton DAO keeps this helper for the life of the process.
        super(context.getApplicationContext(), "web_view_urls.db", TrackedCursor.getCursorFactory(), 7);
    }

    @Override
    public void onCreate(final SQLiteDatabase wdb) {
        // A new file gets the full current schema here and onUpgrade is not run, so any column
        // added by a migration must also appear in this statement.
        wdb.execSQL("CREATE TABLE IF NOT EXISTS urls (" +
                "_id INTEGER PRIMARY KEY," +
                "starter_name TEXT," +
                "title TEXT," +
                "description TEXT," +
                "url TEXT," +
                "icon TEXT," +
                "screen INTEGER," +
                "enabled INTEGER," +
                "toggle INTEGER," +
                "visible INTEGER," +
                "setter_name TEXT," +
                "intercept_gestures INTEGER DEFAULT 0," +
                "disable_client_reports INTEGER DEFAULT 0," +
                "is_preload_enabled INTEGER DEFAULT 0,"
                + "use_external_browser INTEGER DEFAULT 0)");
        wdb.execSQL("CREATE TABLE IF NOT EXISTS next_article_urls (" +
                "next_article_id INTEGER PRIMARY KEY," +
                "next_article_url TEXT," +
                "next_article_enabled INTEGER," +
                "url_id INTEGER, " +
                "FOREIGN KEY (url_id) REFERENCES urls(_id) ON DELETE CASCADE " +
                ");");
    }

    @Override
    public void onOpen(SQLiteDatabase rdb) {
        super.onOpen(rdb);
        if (!rdb.isReadOnly()) {
            rdb.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * For example oldVersion 4 runs the case 4, 5 and 6 steps: it creates next_article_urls and
     * adds is_preload_enabled and use_external_browser. An oldVersion outside 1 to 6 matches no
     * case and changes nothing.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase wdb, final int oldVersion, final int newVersion) {
        // Each case falls through so that all later migration steps are applied too.
        switch (oldVersion) {
            case 1:
                wdb.execSQL("ALTER TABLE urls ADD COLUMN setter_name TEXT");
            case 2:
                wdb.execSQL(UrlSchema.ALTER_INTERCEPT_GESTURES);
            case 3:
                wdb.execSQL(UrlSchema.ALTER_DISABLE_CLIENT_REPORTS);
            case 4:
                wdb.execSQL("CREATE TABLE IF NOT EXISTS next_article_urls (" +
                        "next_article_id INTEGER PRIMARY KEY," +
                        "next_article_url TEXT," +
                        "next_article_enabled INTEGER," +
                        "url_id INTEGER, " +
                        "FOREIGN KEY (url_id) REFERENCES urls(_id) ON DELETE CASCADE " +
                        ");");
            case 5:
                wdb.execSQL(UrlSchema.ALTER_IS_PRELOAD_ENABLED);
            case 6:
                wdb.execSQL(UrlSchema.ALTER_USE_EXTERNAL_BROWSER);

        }
    }
}
