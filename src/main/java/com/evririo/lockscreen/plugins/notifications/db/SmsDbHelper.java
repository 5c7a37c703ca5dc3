/*
 * SQLite helper for a local database, version 4, with two tables that record a read flag per SMS
 * id and per call-log id; their ids are UNIQUE. Cursors come from the TrackedCursor factory.
 * onUpgrade only adds the call-log table when it is missing and leaves existing tables untouched.
 * The Columns arrays list each table's columns in creation order, and readers depend on that order
 * to fetch values by index.
 */
package com.evririo.lockscreen.plugins.notifications.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evririo.lockscreen.utils.TrackedCursor;

/**
 * To handle sms database
 */
public class SmsDbHelper extends SQLiteOpenHelper {

    public static class Columns {

        /**
         * Index 3 of this projection is the read flag.
         */
        public static final String[] smsInboxColumns = {
                "_id", "sms_id", "thread_id", "read"
        };

        /**
         * Index 4 of this projection is the read flag.
         */
        public static final String[] callLogColumns = {
                "_id", "call_id", "date", "phone_number", "read"
        };
    }

    public SmsDbHelper(Context context) {
        // The application context is passed, so the helper holds no shorter-lived context.
        super(context.getApplicationContext(), "sms_support_db.db", TrackedCursor.getCursorFactory(),
                4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sms_inbox"
                + " (_id INTEGER PRIMARY KEY,sms_id INTEGER UNIQUE,thread_id INTEGER,read INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS calllog_calls (_id INTEGER PRIMARY KEY,call_id INTEGER UNIQUE,"
                + "date INTEGER,phone_number TEXT,read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase only creates calllog_calls if it is absent; IF NOT EXISTS makes
        // this safe to run on a database that already has it.
        if (newVersion > oldVersion) {
            db.execSQL("CREATE TABLE IF NOT EXISTS calllog_calls (_id INTEGER PRIMARY KEY,call_id INTEGER UNIQUE,"
                + "date INTEGER,phone_number TEXT,read INTEGER DEFAULT 0)");
        }
    }
}
