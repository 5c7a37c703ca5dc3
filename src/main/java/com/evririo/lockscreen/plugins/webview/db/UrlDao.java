/*
 * Reads and writes web view URL entries in the SQLite database opened by UrlDatabaseHelper,
 * turning rows of the urls table, optionally left-joined with next_article_urls, into UrlEntry
 * objects and back. One process-wide instance holds the helper, and each method fetches its own
 * readable or writable database from it. Query methods pass a schema column array as the
 * projection, and the private readers index the cursor by each name's position in that same array,
 * so projection and reader must use one array. Write methods run in one transaction and return
 * false when an SQLiteException rolls it back.
 */
package com.evririo.lockscreen.plugins.webview.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.evririo.lockscreen.utils.TrackedCursor;
import com.evririo.start.server.recommender.model.NextArticleData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UrlDao {

    private static volatile UrlDao instance;

    private UrlDatabaseHelper helper;

    private UrlDao(Context context) {
        helper = new UrlDatabaseHelper(context);
    }

    /**
     * Synchronized so two threads cannot each build a helper; the first caller's context is the
     * one used, and later contexts are ignored.
     */
    public static synchronized UrlDao getInstance(Context context) {
        if (instance == null) {
            instance = new UrlDao(context);
        }
        return instance;
    }

    public List<UrlEntry> getUrlsByStarter(String starter) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] selectionArgs = new String[] {starter};
        // Sorted by screen ascending; readUrls closes the cursor, so it must not be used
        // afterwards.
        Cursor c = TrackedCursor.wrap(db.query("urls", UrlDatabaseHelper.UrlSchema.URL_COLUMNS, "starter_name = ?", selectionArgs, null, null, "screen ASC"));
        return readUrls(c);
    }

    /**
     * Joins each enabled url of the starter with its next_article_urls row through url_id; the
     * LEFT JOIN keeps urls that have no such row, with the next-article columns null. Grouping by
     * screen leaves one row per screen value, and with no aggregate SQLite takes the other columns
     * from one of that screen's rows, so two enabled entries on the same screen yield one result.
     */
    public List<UrlEntry> getEnabledNextArticleUrls(String starter) {
        List<UrlEntry> res;
        SQLiteDatabase db = helper.getReadableDatabase();
        // Binds in order to the two placeholders: "1" to enabled and the starter to starter_name,
        // matching the 1/0 integers that saveUrls writes.
        String[] selectionArgs = new String[] {"1", starter};
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("urls LEFT JOIN next_article_urls ON urls._id=url_id");
        Cursor c = TrackedCursor.wrap(builder.query(db, UrlDatabaseHelper.UrlSchema.URL_NEXT_ARTICLE_COLUMNS, "enabled = ? AND starter_name = ?", selectionArgs, "screen", null, "screen ASC"));
        res = readUrlsWithNextArticle(c);
        return res;
    }

    public List<UrlEntry> getVisibleUrlsByStarter(String starter) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] selectionArgs = new String[] {"1", starter};
        Cursor c = TrackedCursor.wrap(db.query("urls", UrlDatabaseHelper.UrlSchema.URL_COLUMNS, "visible = ? AND starter_name = ?", selectionArgs, null, null, "screen ASC"));
        return readUrls(c);
    }

    /**
     * Column indexes come from each name's position in URL_COLUMNS, which equals the cursor's
     * column order only because callers pass that same array as the projection; for example
     * "screen" is at index 6. An empty cursor gives an empty list, and the cursor is closed even
     * if a read throws.
     */
    private List<UrlEntry> readUrls(Cursor cursor) {
        List<String> cols = Arrays.asList(UrlDatabaseHelper.UrlSchema.URL_COLUMNS);
        List<UrlEntry> res = new ArrayList<UrlEntry>();
        try {
            while (cursor.moveToNext()) {
                UrlEntry entry = new UrlEntry();
                entry.setId(cursor.getInt(cols.indexOf("_id")));
                entry.setStarterName(cursor.getString(cols.indexOf("starter_name")));
                entry.setTitle(cursor.getString(cols.indexOf("title")));
                entry.setDescription(cursor.getString(cols.indexOf("description")));
                entry.setUrl(cursor.getString(cols.indexOf("url")));
                entry.setIcon(cursor.getString(cols.indexOf("icon")));
                entry.setScreen(cursor.getInt(cols.indexOf("screen")));
                entry.setEnabled(readBoolean(cursor, "enabled", cols));
                entry.setToggle(readBoolean(cursor, "toggle", cols));
                entry.setVisible(readBoolean(cursor, "visible", cols));
                entry.setSetterName(cursor.getString(cols.indexOf("setter_name")));
                entry.setInterceptGestures(readBoolean(cursor, "intercept_gestures", cols));
                entry.setDisableClientReports(readBoolean(cursor, "disable_client_reports", cols));
                entry.setPreloadEnabled(readBoolean(cursor,"is_preload_enabled",cols));
                entry.setUseExternalBrowser(readBoolean(cursor, "use_external_browser", cols));
                res.add(entry);
            }
        } finally {
            cursor.close();
        }
        return res;
    }

    /**
     * Any stored value above zero counts as true, so the 1/0 written by saveUrls round-trips;
     * colName must appear in knownCols, since indexOf returns -1 otherwise.
     */
    private static boolean readBoolean(final Cursor cursor, final String colName,
            final List<String> knownCols) {
        return cursor.getInt(knownCols.indexOf(colName)) > 0;
    }

    /**
     * Same mapping as readUrls but over URL_NEXT_ARTICLE_COLUMNS, whose order differs after
     * disable_client_reports: next_article_url sits at 13, so is_preload_enabled moves to 15.
     */
    private List<UrlEntry> readUrlsWithNextArticle(Cursor cursor) {
        List<String> cols = Arrays.asList(UrlDatabaseHelper.UrlSchema.URL_NEXT_ARTICLE_COLUMNS);
        List<UrlEntry> res = new ArrayList<UrlEntry>();
        try {
            while (cursor.moveToNext()) {
                UrlEntry entry = new UrlEntry();
                entry.setId(cursor.getInt(cols.indexOf("_id")));
                entry.setStarterName(cursor.getString(cols.indexOf("starter_name")));
                entry.setTitle(cursor.getString(cols.indexOf("title")));
                entry.setDescription(cursor.getString(cols.indexOf("description")));
                entry.setUrl(cursor.getString(cols.indexOf("url")));
                entry.setIcon(cursor.getString(cols.indexOf("icon")));
                entry.setScreen(cursor.getInt(cols.indexOf("screen")));
                entry.setEnabled(readBoolean(cursor, "enabled", cols));
                entry.setToggle(readBoolean(cursor, "toggle", cols));
                entry.setVisible(readBoolean(cursor, "visible", cols));
                entry.setSetterName(cursor.getString(cols.indexOf("setter_name")));
                entry.setInterceptGestures(readBoolean(cursor, "intercept_gestures", cols));
                entry.setDisableClientReports(readBoolean(cursor, "disable_client_reports", cols));
                entry.setNextArticleUrl(cursor.getString(cols.indexOf("next_article_url")));
                entry.setNextArticleEnabled(readBoolean(cursor, "next_article_enabled", cols));
                entry.setPreloadEnabled(readBoolean(cursor, "is_preload_enabled", cols));
                entry.setUseExternalBrowser(readBoolean(cursor, "use_external_browser", cols));
                res.add(entry);
            }
        } finally {
            cursor.close();
        }
        return res;
    }

    /**
     * Reads every row into the one entry, each overwriting the previous, so the result holds the
     * values of the final row. With no rows it returns a new UrlEntry with its constructor
     * defaults and id 0.
     */
    private UrlEntry readFirstUrl(Cursor cursor) {
        List<String> cols = Arrays.asList(UrlDatabaseHelper.UrlSchema.URL_COLUMNS);
        UrlEntry entry = new UrlEntry();
        try {
            while (cursor.moveToNext()) {
                entry.setId(cursor.getInt(cols.indexOf("_id")));
                entry.setStarterName(cursor.getString(cols.indexOf("starter_name")));
                entry.setTitle(cursor.getString(cols.indexOf("title")));
                entry.setDescription(cursor.getString(cols.indexOf("description")));
                entry.setUrl(cursor.getString(cols.indexOf("url")));
                entry.setIcon(cursor.getString(cols.indexOf("icon")));
                entry.setScreen(cursor.getInt(cols.indexOf("screen")));
                entry.setEnabled(readBoolean(cursor, "enabled", cols));
                entry.setToggle(readBoolean(cursor, "toggle", cols));
                entry.setVisible(readBoolean(cursor, "visible", cols));
                entry.setSetterName(cursor.getString(cols.indexOf("setter_name")));
                entry.setInterceptGestures(readBoolean(cursor, "intercept_gestures", cols));
                entry.setDisableClientReports(readBoolean(cursor, "disable_client_reports", cols));
                entry.setPreloadEnabled(readBoolean(cursor, "is_preload_enabled", cols));
            }
        } finally {
            cursor.close();
        }
        return entry;
    }

    /**
     * Inserts every entry as a new row without _id, so SQLite assigns the key and the entry's id
     * is ignored; saving the same list twice stores duplicate rows.
     */
    public boolean saveUrls(List<UrlEntry> entries) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean success = true;
        db.beginTransaction();
        try {
            for (UrlEntry entry : entries) {
                ContentValues values = new ContentValues();
                values.put("starter_name", entry.getStarterName());
                values.put("title", entry.getTitle());
                values.put("description", entry.getDescription());
                values.put("icon", entry.getIcon());
                values.put("url", entry.getUrl());
                values.put("screen", entry.getScreen());
                values.put("enabled", entry.isEnabled() ? 1 : 0);
                values.put("toggle", entry.isToggle() ? 1 : 0);
                values.put("visible", entry.isVisible() ? 1 : 0);
                values.put("setter_name", entry.getSetterName());
                values.put("intercept_gestures", entry.isInterceptGestures() ? 1 : 0);
                values.put("disable_client_reports", entry.isDisableClientReports() ? 1 : 0);
                values.put("is_preload_enabled", entry.isPreloadEnabled() ? 1 : 0);
                values.put("use_external_browser", entry.isUseExternalBrowser() ? 1 : 0);
                db.insert("urls", null, values);
            }
            // Marking success before endTransaction commits; if an SQLiteException skips this
            // line, endTransaction rolls back every insert from this call and the method returns
            // false.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Writes only the enabled flag, matched by _id, so entries must carry ids read from the
     * database; an id with no row updates nothing and still counts as success.
     */
    public boolean updateEnabled(List<UrlEntry> entries) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean success = true;
        db.beginTransaction();
        try {
            for (UrlEntry entry : entries) {
                String where = "_id = ?";
                String[] args = new String[1];
                args[0] = String.valueOf(entry.getId());

                ContentValues values = new ContentValues(1);
                values.put("enabled", entry.isEnabled() ? 1 : 0);
                db.update("urls", values, where, args);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Removes every url of the starter outside any transaction; because onOpen turns on foreign
     * keys for writable connections, matching next_article_urls rows are removed too through ON
     * DELETE CASCADE.
     */
    public void deleteByStarter(String starterName) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = "starter_name = ?";
        String[] args = new String[] {starterName};
        db.delete("urls", where, args);
    }

    /**
     * Builds one entry per NextArticleData, in list order, by looking up the url row with its
     * target starter and screen, then overlays the enabled flag and the source parameter as the
     * next-article url. An entry is added even when no row matches, holding readFirstUrl's
     * defaults. On an SQLiteException the error is printed and the entries gathered so far are
     * returned.
     */
    public List<UrlEntry> findNextArticleUrls(List<NextArticleData> dataList) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] selectionArgs;
        List<UrlEntry> resList = new ArrayList<UrlEntry>();
        // The lookups share one transaction; they write nothing, so committing or rolling back
        // leaves the data unchanged.
        db.beginTransaction();
        try {
            for(NextArticleData next : dataList){
                selectionArgs =  new String[] {next.getTargetStarter(), String.valueOf(next.getScreen())};
                Cursor c = TrackedCursor.wrap(db.query("urls", UrlDatabaseHelper.UrlSchema.URL_COLUMNS, "starter_name = ? AND screen = ?", selectionArgs, null, null, null));
                UrlEntry entry = readFirstUrl(c);
                entry.setNextArticleEnabled(next.isEnabled());
                entry.setNextArticleUrl(next.getSourceParam());
                resList.add(entry);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return resList;
    }

    /**
     * Upserts one next_article_urls row per entry, keyed by the entry's id stored as url_id; all
     * rows commit together or, on an SQLiteException, none do.
     */
    public boolean saveNextArticleUrls(List<UrlEntry> entries) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean success = true;
        db.beginTransaction();
        try {
            for (UrlEntry entry : entries) {
                // The same values, url_id included, serve both the update and the fallback insert;
                // the Boolean for next_article_enabled is stored as 1 or 0.
                ContentValues values = new ContentValues(3);
                values.put("next_article_url", entry.getNextArticleUrl());
                values.put("next_article_enabled", entry.isNextArticleEnabled());
                values.put("url_id", entry.getId());
                // Insert a new row only when no existing row for this url was updated.
                long res = db.update("next_article_urls", values, "url_id = ?", new String[]{String.valueOf(entry.getId())});
                if(res <= 0)
                    db.insert("next_article_urls", null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }
}
