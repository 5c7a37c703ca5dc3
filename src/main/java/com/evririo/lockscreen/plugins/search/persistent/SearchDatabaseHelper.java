/*
 * Creates the search plugin's SQLite database at version 1 with two tables: a history of queries
 * with usage timestamps and counts, and a table of search providers whose columns match the fields
 * of SearchProviderEntity. Columns lists each table's column names in creation order for use in
 * queries.
 */
package com.evririo.lockscreen.plugins.search.persistent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evririo.lockscreen.utils.TrackedCursor;

public class SearchDatabaseHelper extends SQLiteOpenHelper {
    public SearchDatabaseHelper(Context context) {
        // Uses the application context and the TrackedCursor factory; onUpgrade runs only after
        // the version number here is raised above 1.
        super(context.getApplicationContext(), "search_starter.db", TrackedCursor.getCursorFactory(), 1 /* DB version */);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        // Each query is unique. Timestamps default to Unix seconds via strftime('%s', 'now'), and
        // used_count starts at 1, so inserting a query that is already stored violates the unique
        // key.
        database.execSQL("CREATE TABLE IF NOT EXISTS history " +
                "(" +
                "query TEXT UNIQUE PRIMARY KEY," +
                "date_added INTEGER DEFAULT (strftime('%s', 'now'))," +
                "last_used INTEGER DEFAULT (strftime('%s', 'now'))," +
                "used_count INTEGER DEFAULT 1" +
                ")");

        // Providers are keyed by name; enabled is stored as an integer that defaults to 0 (off).
        database.execSQL("CREATE TABLE IF NOT EXISTS search_provider " +
                "(" +
                "name TEXT PRIMARY KEY," +
                "title TEXT," +
                "description TEXT," +
                "provider_name TEXT," +
                "provider_params TEXT," +
                "provider_image_params TEXT," +
                "provider_video_params TEXT," +
                "autocomplete_sdk TEXT," +
                "icon_url TEXT," +
                "inner_icon_url TEXT," +
                "enabled INTEGER DEFAULT 0" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Column arrays list names in the same order as the CREATE TABLE statements, so index
     * positions in query results follow them.
     */
    public static class Columns {
        public static final String[] HISTORY_COLUMNS = { "query", "date_added", "last_used", "used_count" };
        public static final String[] PROVIDER_COLUMNS = { "name", "title", "description", "provider_name", "provider_params", "provider_image_params", "provider_video_params", "autocomplete_sdk", "icon_url", "inner_icon_url", "enabled"};
    }
}
