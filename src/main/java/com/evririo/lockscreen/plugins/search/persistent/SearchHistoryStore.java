/*
 * Persists search providers and past search queries in a local SQLite database, reached through
 * one shared SearchDatabaseHelper. Provider rows are keyed by name: saveProvider updates by name
 * and inserts when nothing matched, and readProvider rebuilds entities from cursors for the two
 * enabled-provider lookups. History rows are keyed by query text, ignoring case: saveQuery bumps
 * the use count and last-used time of an existing row or inserts a new one, while queryHistory
 * turns rows into HISTORY suggestion items for the recent-history and prefix-match lookups. The
 * two upsert methods run inside transactions, and the read methods wrap their cursors with
 * TrackedCursor and close them in finally blocks.
 */
package com.evririo.lockscreen.plugins.search.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evririo.lockscreen.plugins.search.suggestions.SuggestionItem;
import com.evririo.lockscreen.plugins.search.suggestions.SuggestionType;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.TrackedCursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Used to store the search history data in a local persistent sql database
 */
public class SearchHistoryStore {
    private static final String LOG_TAG = SearchHistoryStore.class.getName();
    private SearchDatabaseHelper dbHelper;
    /**
     * Single shared store, created lazily by getInstance and never cleared here, so every caller
     * shares the same helper and database.
     */
    private static volatile SearchHistoryStore instance;

    /**
     * Private so callers go through getInstance; the helper is built from the context passed to
     * the first getInstance call.
     */
    private SearchHistoryStore(Context context) {
        dbHelper = new SearchDatabaseHelper(context);
    }

    /**
     * Synchronized so concurrent first calls build only one store. Only the first caller's context
     * is used; contexts passed on later calls are ignored.
     */
    public static synchronized SearchHistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryStore(context);
        }
        return instance;
    }

    /**
     * saves the search provider entity to the db
     * @param providerEntity the entity to save or update
     * @return true if the operation succeeded
     */
    public boolean saveProvider(SearchProviderEntity providerEntity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The update and the fallback insert share one transaction, so the pair is applied
        // together.
        db.beginTransaction();
        boolean success = true;

        try {
            ContentValues values = new ContentValues();
            values.put("name", providerEntity.getName());
            values.put("title", providerEntity.getTitle());
            values.put("description", providerEntity.getDescription());
            // Enum fields are stored by constant name and read back with valueOf in readProvider,
            // so renaming or removing a constant makes existing rows fail to load with
            // IllegalArgumentException; the same holds for autocomplete_sdk below.
            values.put("provider_name", providerEntity.getProviderName().name());
            values.put("provider_params", providerEntity.getProviderParams());
            values.put("provider_image_params", providerEntity.getProviderImageParams());
            values.put("provider_video_params", providerEntity.getProviderVideoParams());
            values.put("autocomplete_sdk", providerEntity.getAutocompleteSdk().name());
            values.put("icon_url", providerEntity.getIconUrl());
            values.put("inner_icon_url", providerEntity.getInnerIconUrl());
            // Stored as 1 or 0; the enabled queries select enabled>=1, and readProvider treats any
            // value above 0 as true.
            values.put("enabled", providerEntity.isEnabled() ? 1 : 0);
            // Upsert keyed on name: try an update first. It returns the number of rows changed,
            // which is 0 when no provider with this name exists yet.
            int result = db.updateWithOnConflict("search_provider", values,
                    "name=?",
                    new String[]{providerEntity.getName()},
                    SQLiteDatabase.CONFLICT_ABORT);
            if (result <=0) {
                long rowId = db.insertWithOnConflict("search_provider", null, values,
                        SQLiteDatabase.CONFLICT_ABORT);
                // A row id of 0 or less is treated as a failed insert and logged.
                if (rowId <= 0) {
                    Logger.warn(LOG_TAG, "Error inserting row " + providerEntity.getName());
                    success = false;
                } else {
                    success = true;
                }
            } else {
                success = true;
            }
            // Reached on both the update path and the insert path, so endTransaction commits what
            // they did; only an SQLiteException skips this line, which makes the transaction roll
            // back.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.logException(LOG_TAG, e);
            success = false;
        }
        finally {
            // endTransaction has to run on every path to close the transaction begun above.
            db.endTransaction();
        }
        return success;
    }

    /**
     * deletes the given search provider entity from the db
     * @param providerEntity the entity to delete
     * @return true if the operation succeeded
     */
    public boolean deleteProvider(SearchProviderEntity providerEntity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Runs without a transaction. Returns true only when at least one row with that name was
        // removed, so deleting an unknown name yields false.
        int result = db.delete("search_provider", "name=?", new String[]{providerEntity.getName()});
        return result > 0;
    }

    /**
     * gets all the enabled search provider entities
     * @return the list of enabled providers
     */
    public List<SearchProviderEntity> getEnabledProviders() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<SearchProviderEntity> result = new ArrayList<SearchProviderEntity>();

        try {
            // There is no ORDER BY, so list order is whatever SQLite returns. An SQLiteException
            // is not caught here and reaches the caller, unlike in queryHistory.
            cursor = TrackedCursor.wrap(db.query("search_provider",
                    SearchDatabaseHelper.Columns.PROVIDER_COLUMNS,
                    "enabled>=1",
                    null,
                    null,
                    null,
                    null));

            // The null check guards the wrapped cursor; readProvider turns each row into an
            // entity.
            while (cursor != null && cursor.moveToNext()) {
                SearchProviderEntity providerEntity = readProvider(cursor);
                result.add(providerEntity);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * gets the first enabled provider from the db
     * @return the provider, or null if there is none
     */
    public SearchProviderEntity getFirstEnabledProvider() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        SearchProviderEntity result = null;

        try {
            // Runs the same query as getEnabledProviders and keeps only the first row. With no
            // ORDER BY, which enabled provider that is depends on SQLite's row order.
            cursor = TrackedCursor.wrap(db.query("search_provider",
                    SearchDatabaseHelper.Columns.PROVIDER_COLUMNS,
                    "enabled>=1",
                    null,
                    null,
                    null,
                    null));

            if (cursor != null && cursor.moveToFirst()) {
                result = readProvider(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    /**
     * Rebuilds an entity from the cursor's current row. Every column read here must be in
     * SearchDatabaseHelper.Columns.PROVIDER_COLUMNS, since getColumnIndex returns -1 for a column
     * missing from the projection.
     */
    private SearchProviderEntity readProvider(Cursor cursor) {
        SearchProviderEntity providerEntity = new SearchProviderEntity();
        providerEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
        providerEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        providerEntity.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        providerEntity.setProviderName(SearchProviderEntity.ProviderName.valueOf(cursor.getString(cursor.getColumnIndex("provider_name"))));
        providerEntity.setProviderParams(cursor.getString(cursor.getColumnIndex("provider_params")));
        providerEntity.setProviderImageParams(cursor.getString(cursor.getColumnIndex("provider_image_params")));
        providerEntity.setProviderVideoParams(cursor.getString(cursor.getColumnIndex("provider_video_params")));
        providerEntity.setAutocompleteSdk(SearchProviderEntity.AutocompleteSdkName.valueOf(cursor.getString(cursor.getColumnIndex("autocomplete_sdk"))));
        providerEntity.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        providerEntity.setInnerIconUrl(cursor.getString(cursor.getColumnIndex("inner_icon_url")));
        providerEntity.setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")) > 0);
        return providerEntity;
    }

    /**
     * gets the default history entries from the db
     * @return the list of most recently used history suggestions
     */
    public List<SuggestionItem> getDefaultHistory() {
        // No filter, newest first by last_used. The limit "0, 100" means offset 0 and at most 100
        // rows. The search text is null because nothing was typed.
        return queryHistory(null, null, "last_used DESC", "0, 100", null);
    }

    /**
     * gets the suggestions from history entries with query text that match the given search text
     * @param searchText the text to match
     * @return list of matched history suggestions
     */
    public List<SuggestionItem> getSuggestions(String searchText) {
        // Trimming means "  wea " is matched as "wea"; a null searchText throws
        // NullPointerException here.
        searchText = searchText.trim();
        // Prefix match: the trimmed text plus % matches stored queries that start with it,
        // regardless of case, e.g. "wea" matches "Weather" and "WEAR". Results are sorted
        // alphabetically and capped at 6 by "0, 6".
        return queryHistory("query LIKE ? COLLATE NOCASE",
                new String[] {searchText + "%"},
                "query ASC",
                "0, 6", searchText);
    }

    /**
     * Shared reader for both history lookups. It runs the given query against the history table
     * and maps each row to a HISTORY suggestion that carries the given searchText. An
     * SQLiteException is logged and yields the rows collected before it, instead of propagating.
     */
    private List<SuggestionItem> queryHistory(String selection,
                                              String[] selectionArgs,
                                              String orderBy,
                                              String limit,
                                              String searchText) {
        Cursor cursor = null;
        List<SuggestionItem> result = new ArrayList<SuggestionItem>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            cursor = TrackedCursor.wrap(db.query("history",
                    SearchDatabaseHelper.Columns.HISTORY_COLUMNS,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBy,
                    limit));

            while (cursor != null && cursor.moveToNext()) {
                String query = cursor.getString(cursor.getColumnIndex("query"));
                SuggestionItem item = new SuggestionItem();
                item.setQuery(query);
                item.setSearchText(searchText);
                item.setType(SuggestionType.HISTORY);
                result.add(item);
            }
        } catch (SQLiteException e) {
            Logger.logException(LOG_TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Clears the history
     * @return true if the operation succeeded
     */
    public boolean clearHistory() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes every history row. Returns false when the table was already empty, so false does
        // not by itself mean an error.
        int result = db.delete("history", null, null);
        return result > 0;
    }

    /**
     * saves the search query to the history table
     *
     * @param query - the query to save
     * @return - true if the query was saved
     */
    public boolean saveQuery(String query) {
        // Stored text is trimmed, so " news " and "news" share one row; a null query throws
        // NullPointerException.
        query = query.trim();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean success = true;
        try {
            // Looks for an existing row whose query equals this text, ignoring case. With no
            // wildcard appended, LIKE acts as a case-insensitive equality test, unless the text
            // itself holds % or _.
            Cursor cursor = TrackedCursor.wrap(db.query("history",
                    SearchDatabaseHelper.Columns.HISTORY_COLUMNS,
                    "query LIKE ? COLLATE NOCASE",
                    new String[]{query},
                    null,
                    null,
                    null,
                    null));

            ContentValues values = new ContentValues();
            // Existing row: refresh last_used and increment used_count, e.g. a count of 3 becomes
            // 4. Only the first matching row's count is read.
            if (cursor != null && cursor.moveToFirst()) {
                // last_used is kept in whole seconds since the epoch, so the milliseconds value is
                // divided by 1000.
                long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
                int usedCount = cursor.getInt(cursor.getColumnIndex("used_count"));
                values.put("last_used", currentTime);
                values.put("used_count", usedCount + 1);
                // The update also matches with COLLATE NOCASE, so the row found above is updated
                // even if its stored casing differs, e.g. "News" when saving "news".
                db.updateWithOnConflict("history",
                        values,
                        "query=? COLLATE NOCASE",
                        new String[]{query},
                        SQLiteDatabase.CONFLICT_ABORT);
                success = true;
            } else {
                // New row: only the query column is set, so last_used and used_count take whatever
                // defaults the history table defines.
                values.put("query", query);
                long rowId = db.insertWithOnConflict("history",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_ABORT);
                if (rowId <= 0) {
                    Logger.warn(LOG_TAG, "Error inserting row " + query);
                    success = false;
                } else {
                    success = true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.logException(LOG_TAG, e);
        }
        finally {
            db.endTransaction();
        }
        return success;
    }
}
