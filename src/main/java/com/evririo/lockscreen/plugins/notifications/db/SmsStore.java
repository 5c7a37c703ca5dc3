/*
 * Process-wide singleton over SmsDbHelper that records whether SMS messages and call-log entries
 * have been read. Save methods insert or replace rows and notify no one. The mark-read methods
 * notify the single registered ContentObserver, and only when rows actually changed.
 */
package com.evririo.lockscreen.plugins.notifications.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import com.evririo.lockscreen.utils.TrackedCursor;
import com.evririo.lockscreen.utils.Logger;

/**
 * To store sms and call log data in db
 */
public class SmsStore {
    private static final String LOG_TAG = SmsStore.class.getName();

    /**
     * Created lazily under the class lock; the context of the first call is used, and contexts
     * passed later are ignored.
     */
    private static volatile SmsStore instance;

    private SmsDbHelper dbHelper;

    /**
     * Holds one observer; registerObserver replaces any earlier one.
     */
    private ContentObserver observer;

    private SmsStore(Context context) {
        dbHelper = new SmsDbHelper(context);
    }

    public synchronized static SmsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SmsStore(context);
        }

        return instance;
    }

    public boolean isSmsRead(int id) {
        String where = "sms_id = ?";
        String[] args = {
            String.valueOf(id)
        };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("sms_inbox", SmsDbHelper.Columns.smsInboxColumns, where, args, null, null, null);
        c = TrackedCursor.wrap(c);
        try {
            if (c != null && c.moveToFirst()) {
                // Column 3 is "read" in smsInboxColumns; a missing row returns false, so an
                // unknown message counts as unread.
                int isRead = c.getInt(3);
                return isRead > 0;
            }

            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void saveSms(int id, int threadId, int isRead) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ContentValues values = new ContentValues(3);
        values.put("sms_id", id);
        values.put("thread_id", threadId);
        values.put("read", isRead);

        // replace() swaps out any row with the same UNIQUE sms_id, so saving a message again
        // overwrites its thread and read values.
        db.replace("sms_inbox", null, values);
    }

    public void markSmsRead(String smsId) {
        String where = "sms_id = ?";
        String[] args = {
            String.valueOf(smsId)
        };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues(1);
        values.put("read", 1);

        // The observer is notified only when a stored message matched; an id that was never saved
        // changes nothing.
        int updated = db.update("sms_inbox", values, where, args);
        if (updated > 0) {
            notifyObservers();
        }
    }

    public boolean isCallRead(int id) {
        String where = "call_id = ?";
        String[] args = {
            String.valueOf(id)
        };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("calllog_calls", SmsDbHelper.Columns.callLogColumns, where, args, null, null, null);
        c = TrackedCursor.wrap(c);
        try {
            if (c != null && c.moveToFirst()) {
                // Column 4 is "read" in callLogColumns; a missing row returns false.
                int isRead = c.getInt(4);
                return isRead > 0;
            }

            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void saveCall(int id, long date, String phone, int isRead) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Only the id, phone number and read flag are written.
        ContentValues values = new ContentValues(3);
        values.put("call_id", id);
        values.put("phone_number", phone);
        values.put("read", isRead);

        db.replace("calllog_calls", null, values);
    }

    public void markCallRead(String phone) {
        // LIKE follows SQLite rules: it is case-insensitive for ASCII, and % or _ in the number
        // act as wildcards; every call from a matching number is marked read.
        String where = "phone_number LIKE ?";
        String[] args = {
            phone
        };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues(1);
        values.put("read", 1);

        int updated = db.update("calllog_calls", values, where, args);
        if (updated > 0) {
            notifyObservers();
        }
    }

    public void markAllRead() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Both tables are updated in one transaction; on SQLiteException the transaction ends
        // without being marked successful, so it is rolled back and the error is logged.
        db.beginTransaction();
        int updated = 0;
        try {
            ContentValues values = new ContentValues(1);
            values.put("read", 1);
            updated = db.update("sms_inbox", values, null, null);

            values = new ContentValues(1);
            values.put("read", 1);
            updated += db.update("calllog_calls", values, null, null);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.w(LOG_TAG, e.getMessage());
        } finally {
            db.endTransaction();
        }

        // The sum over both tables decides whether to notify: for example, 2 SMS rows plus 0 call
        // rows gives 2 and sends one notification.
        if (updated > 0) {
            notifyObservers();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void notifyObservers() {
        if (observer != null) {
            // From API 16 the two-argument dispatchChange is used, passing a null Uri; older
            // versions fall back to the one-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                observer.dispatchChange(false, null);
            } else {
                observer.dispatchChange(false);
            }
        }
    }

    public void registerObserver(ContentObserver observer) {
        this.observer = observer;
    }
}
