/*
 * Cursor decorator that forwards every Cursor call to the held cursor. At garbage collection it
 * counts the finalization, logs whether the held cursor was left open, and closes it if so.
 * Position, columns, observers and closed state all live in the held cursor; the wrapper adds only
 * the creation time and allocator text used in those logs. wrap returns its argument itself, and
 * getCursorFactory returns null, which SQLiteDatabase treats as a request for its default factory.
 */
package com.evririo.lockscreen.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicLong;

public class TrackedCursor implements Cursor {

    private static final String TAG = TrackedCursor.class.getSimpleName();

    private static final AtomicLong allocatedCount = new AtomicLong(0);

    /**
     * Process-wide and atomic because finalizers run on the runtime's finalizer thread.
     */
    private static final AtomicLong finalizedCount = new AtomicLong(0);

    /**
     * Every Cursor method delegates here.
     */
    private Cursor cursor;

    /**
     * Base time for getAgeMillis.
     */
    private long createdAtMillis;

    /**
     * Printed as argument {1} in the finalize messages.
     */
    private String allocator;

    /**
     * Hands back the given cursor unchanged, so callers get no tracking.
     */
    public static Cursor wrap(Cursor realCursor) {
        return realCursor;
    }

    /**
     * Null asks SQLiteDatabase to use its default cursor factory.
     */
    @Nullable
    public static SQLiteDatabase.CursorFactory getCursorFactory() {
        return null;
    }


    @Override
    protected void finalize() throws Throwable {
        // Counted before anything that can throw, so failing finalizations are counted too.
        finalizedCount.incrementAndGet();
        try {
            if (!cursor.isClosed()) {
                Logger.e(TAG, MessageFormat.format(
                        "finalize - not closed: allocator={1} wrapped={0} age={2} ms", cursor, allocator, getAgeMillis()));
                // Closing here frees the resources of a cursor that was dropped while still open.
                cursor.close();
            } else {
                Logger.debug(TAG, MessageFormat.format(
                        "finalize - closed: allocator={1} wrapped={0} age={2} ms", cursor, allocator, getAgeMillis()));
            }
            // Inside the try, so it is skipped whenever an earlier step throws.
            super.finalize();
        } catch (Exception ex) {
            // Only the message is logged; finalization never propagates the exception.
            Logger.debug(TAG, ex.getMessage());
        }
    }


    private long getAgeMillis() {
        // Example: created at 1000 ms and finalized at 4500 ms gives an age of 3500 ms.
        return System.currentTimeMillis() - createdAtMillis;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }


    @Override
    public int getPosition() {
        return cursor.getPosition();
    }

    @Override
    public boolean move(int offset) {
        // Relative to the held cursor's current position: from position 2, move(-1) goes to 1.
        // Returns false when the target is out of range.
        return cursor.move(offset);
    }

    @Override
    public boolean moveToPosition(int position) {
        // Valid targets run from -1 to getCount(); the result tells whether the cursor landed on a
        // row.
        return cursor.moveToPosition(position);
    }

    @Override
    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    @Override
    public boolean moveToLast() {
        return cursor.moveToLast();
    }

    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public boolean moveToPrevious() {
        return cursor.moveToPrevious();
    }

    @Override
    public boolean isFirst() {
        return cursor.isFirst();
    }

    @Override
    public boolean isLast() {
        return cursor.isLast();
    }

    @Override
    public boolean isBeforeFirst() {
        return cursor.isBeforeFirst();
    }

    @Override
    public boolean isAfterLast() {
        return cursor.isAfterLast();
    }

    @Override
    public int getColumnIndex(String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        return cursor.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return cursor.getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    @Override
    public int getColumnCount() {
        return cursor.getColumnCount();
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return cursor.getBlob(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }


    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        cursor.copyStringToBuffer(columnIndex, buffer);
    }


    @Override
    public short getShort(int columnIndex) {
        return cursor.getShort(columnIndex);
    }


    @Override
    public int getInt(int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return cursor.getFloat(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return cursor.getDouble(columnIndex);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public int getType(int columnIndex) {
        // Lint treats this as reached only on Honeycomb or later, where Cursor.getType exists.
        return cursor.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return cursor.isNull(columnIndex);
    }

    @Override
    public void deactivate() {
        cursor.deactivate();
    }

    @Override
    public boolean requery() {
        return cursor.requery();
    }

    @Override
    public void close() {
        // Closes the held cursor, so finalize later sees it closed and takes the debug branch.
        cursor.close();
    }


    @Override
    public boolean isClosed() {
        // Also read by finalize to choose between the error and debug log.
        return cursor.isClosed();
    }


    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Registered on the held cursor itself; unregistering must pass the same observer
        // instance.
        cursor.registerContentObserver(observer);
    }


    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        cursor.unregisterContentObserver(observer);
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        cursor.registerDataSetObserver(observer);
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        cursor.unregisterDataSetObserver(observer);
    }


    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        cursor.setNotificationUri(cr, uri);
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return cursor.getWantsAllOnMoveCalls();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void setExtras(Bundle bundle) {
        // Lint treats this as reached only on API 23 or later.
        cursor.setExtras(bundle);
    }

    @Override
    public Bundle getExtras()
    {
        return cursor.getExtras();
    }

    @Override
    public Bundle respond(Bundle bundle)
    {
        return cursor.respond(bundle);
    }

    @Override
    public Uri getNotificationUri()
    {
        return cursor.getNotificationUri();
    }
}
