package com.evririo.magazinesdk.reporting;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;

import com.evririo.magazinesdk.task.BackgroundTask;
import com.evririo.magazinesdk.utils.Logger;

import java.util.ArrayList;

/**
 * Singleton between the in-memory event list and the SQLite table; message 1 on its handler
 * triggers a flush.
 */
final class ReportingCache implements Handler.Callback {
    private static ReportingCache instance;
    private Context context;
    EventsDbHelper dbHelper;
    Handler handler;
    ArrayList<String> pendingEvents;
    private BackgroundTask flushTask;

    /**
     * Writes pending in-memory events to the database and trims it to the newest 499 rows.
     */
    private final class FlushTask extends BackgroundTask<Void> {
        FlushTask() {
        }

        @Override
        public final Void computeResult() throws Exception {
            Logger.info("MzSdk:Reporting", "Begin mem cache clean");
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            SQLiteStatement insertStatement = writableDatabase.compileStatement("INSERT INTO events (event) VALUES (?);");
            // Deletes every row beyond the newest 499 by _id. In SQLite, LIMIT -1 means no limit,
            // so OFFSET 499 selects all older rows.
            SQLiteStatement trimStatement = writableDatabase.compileStatement(String.format("DELETE FROM %1$s WHERE %1$s._id IN (SELECT %1$s._id FROM %1$s ORDER BY %1$s._id DESC LIMIT -1 OFFSET %2$d);", new Object[]{"events", Integer.valueOf(499)}));
            writableDatabase.beginTransaction();
            try {
                String insertedRowIds;
                // The lock is held across the inserts so send() cannot add an event that clear()
                // would then drop unsaved.
                synchronized (pendingEvents) {
                    insertedRowIds = "";
                    int i = 0;
                    while (i < pendingEvents.size()) {
                        insertStatement.bindString(1, pendingEvents.get(i));
                        insertedRowIds = insertedRowIds + insertStatement.executeInsert() + ",";
                        i++;
                    }
                    Logger.info("MzSdk:Reporting", "Inserted " + pendingEvents.size() + " rows: " + insertedRowIds);
                    pendingEvents.clear();
                }
                insertStatement.close();
                int executeUpdateDelete = trimStatement.executeUpdateDelete();
                trimStatement.close();
                Logger.warn("MzSdk:Reporting", "Deleted " + executeUpdateDelete + " rows that exceeds limit");
                writableDatabase.setTransactionSuccessful();
                Logger.info("MzSdk:Reporting", "Cache pushed to DB successfully");
                return null;
            } finally {
                writableDatabase.endTransaction();
            }
        }
    }

    static final class CachedEvents {
        long[] eventIds;
        long firstId;
        long lastId;
        String json;

        private CachedEvents() {
            this.firstId = -1;
            this.lastId = -1;
        }
    }

    private ReportingCache(Context context) {
        // Shared with EventBuilder.send(); every access must synchronize on this list.
        this.pendingEvents = new ArrayList<>(20);
        this.flushTask = new FlushTask();
        this.context = context;
        // The handler uses the main looper, so handleMessage runs there and only queues the flush
        // task.
        this.handler = new Handler(this.context.getMainLooper(), this);
        this.dbHelper = new EventsDbHelper(this.context);
    }

    /**
     * The first caller's context is kept for good; ReportingManager passes the application
     * context.
     */
    static synchronized ReportingCache getInstance(Context context) {
        if (instance == null) {
            instance = new ReportingCache(context);
        }
        return instance;
    }

    /**
     * Reads all stored events in _id order into a JSON array, plus a fresh userData event. firstId
     * and lastId stay -1 when the table is empty, but json never ends up empty.
     */
    public final CachedEvents snapshot() {
        CachedEvents cachedEvents = new CachedEvents();
        Cursor query = this.dbHelper.getReadableDatabase().query("events", new String[]{"_id", "event"}, null, null, null, null, "_id ASC");
        // Capacity guess of about 150 characters per event; it is only a sizing hint.
        StringBuilder stringBuilder = new StringBuilder(query.getCount() * 150);
        cachedEvents.eventIds = new long[query.getCount()];
        stringBuilder.append("[");
        int i = 0;
        while (query.moveToNext()) {
            stringBuilder.append(query.getString(1)).append(",");
            long j = query.getLong(0);
            cachedEvents.eventIds[i] = j;
            if (i == 0) {
                cachedEvents.firstId = j;
            }
            cachedEvents.lastId = j;
            i++;
        }
        query.close();
        // The user data event comes last, so each earlier element's trailing comma still yields a
        // valid array, e.g. "[{e1},{e2},{user}]".
        cachedEvents.json = stringBuilder.append(ReportingManager.buildUserData(this.context)).append("]").toString();
        return cachedEvents;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what != 1) {
            return false;
        }
        // Ignored while a flush is pending or running.
        this.flushTask.executeAsyncIfIdle();
        return true;
    }
}
