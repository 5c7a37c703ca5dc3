/*
 * Stores gifts in a SQLite table named gifts, matched by the name column, through one shared
 * instance and a helper that opens the database. Writers either save a single gift (update,
 * falling back to insert), update a batch in one transaction, or change only the state column.
 * Each writer notifies the inherited observers only when it succeeds and notify is set. loadGifts
 * rebuilds Gift objects by column position, so the query columns and the order they are read in
 * must stay in step. deleteExpired prunes finished gifts older than a week.
 */
package com.evririo.lockscreen.treasurebox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evririo.lockscreen.utils.TrackedCursor;
import com.evririo.lockscreen.utils.WeakDataSetObservable;
import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides CRUD operations for {@link Gift} objects.
 */
public class GiftStore extends WeakDataSetObservable {

    /**
     * Created once, from the context first passed to getInstance.
     */
    private TreasureBoxDbHelper dbHelper;

    private static GiftStore instance;

    protected GiftStore(Context context) {
        this.dbHelper = new TreasureBoxDbHelper(context);
    }

    /**
     * Returns singleton object
     * 
     * @param ctx context
     * @return the instance
     */
    public synchronized static GiftStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new GiftStore(ctx);
        }
        return instance;
    }

    /**
     * Save the gift into the database
     * 
     * @param gift {@link Gift} object
     * @param notify if <code>true</code>, observers will be notified.
     * @return <code>true</code> if gift is saved successfully
     */
    public boolean save(Gift gift, boolean notify) {
        boolean success = true;
        SQLiteDatabase db;

        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues(9);
            cv.put("name", gift.getName());
            cv.put("title", gift.getTitle());
            cv.put("giftIconInactive", gift.getGiftIconInactive());
            cv.put("giftIconActive", gift.getGiftIconActive());

            cv.put("giftAppearAt", gift.getGiftAppearAt());

            cv.put("giftTimerInactive", gift.getGiftTimerInactive());

            cv.put("giftTimerActive", gift.getGiftTimerActive());

            cv.put("promotionImage", gift.getPromotionImage());
            cv.put("clickUrl", gift.getClickUrl());
            cv.put("defaultPosition", gift.defaultPosition);
            cv.put("rightToDrawer", gift.rightToDrawer);
            // An update by name is tried first, and the gift is inserted only when that update
            // matched no row. insertWithOnConflict returns the new row id or -1, so a positive id
            // counts as success.
            int rows = db.updateWithOnConflict(
                    "gifts", cv, "name=?",
                    new String[]{gift.name}, SQLiteDatabase.CONFLICT_REPLACE);
            if (rows > 0 ||
                    db.insertWithOnConflict(
                        "gifts", null, cv, SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                success = true;
            } else {
                Logger.w(GiftStore.class.getSimpleName(),
                        "Error inserting row " + gift.getName());
                success = false;
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // database errors are reported as a failed save
            success = false;
        } finally {
            db.endTransaction();
        }

        if (success && notify) {
            notifyChanged();
        }
        return success;
    }

    /**
     * Saves all gifts
     * 
     * @param gifts gifts to save
     * @param notify if <code>true</code>, observers will be notified.
     * @return <code>true</code> if saving was successful
     */
    public boolean saveAll(List<Gift> gifts, boolean notify) {
        boolean success = false;
        SQLiteDatabase db;

        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Gift gift : gifts) {
                ContentValues cv = new ContentValues(9);
                cv.put("name", gift.getName());
                cv.put("title", gift.getTitle());

                cv.put("giftIconInactive", gift.getGiftIconInactive());
                cv.put("giftIconActive", gift.getGiftIconActive());

                cv.put("giftAppearAt", gift.getGiftAppearAt());

                cv.put("giftTimerInactive", gift.getGiftTimerInactive());

                cv.put("giftTimerActive", gift.getGiftTimerActive());

                cv.put("promotionImage", gift.getPromotionImage());
                cv.put("clickUrl", gift.getClickUrl());

                cv.put("state", gift.getState().toInt());
                cv.put("timestamp", gift.getTimestamp());
                cv.put("onscreenX", gift.getOnscreenX());
                cv.put("onscreenY", gift.getOnscreenY());
                cv.put("defaultPosition", gift.defaultPosition);
                cv.put("rightToDrawer", gift.rightToDrawer);
                int rows = db.updateWithOnConflict(
                        "gifts", cv, "name=?",
                        new String[]{gift.name}, SQLiteDatabase.CONFLICT_REPLACE);
                if (rows < 0) {
                    Logger.w(GiftStore.class.getSimpleName(),
                            "Error updating row " + gift.getName());
                }
            }
            success = true;
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            success = false;
        } finally {
            db.endTransaction();
        }

        if (success && notify) {
            notifyChanged();
        }
        return success;
    }

    /**
     * @return all gifts from database that are not disabled
     */
    public List<Gift> loadGifts(Context ctx) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = TrackedCursor
                    .wrap(db.query("gifts", TreasureBoxDbHelper.GiftColumns.columnNames,
                            "state != ?", new String[] { Integer.toString(Gift.State.DISABLED.toInt()) }, null,
                            null, "timestamp DESC"));
            List<Gift> result = new ArrayList<Gift>();
            while(cursor.moveToNext()) {
                Gift gift = new Gift();
                // i walks the columns in the order of TreasureBoxDbHelper.GiftColumns.columnNames,
                // so adding or reordering a column there must be mirrored in the reads below.
                int i = 0;
                gift.name = cursor.getString(i++);
                gift.title = cursor.getString(i++);

                gift.giftIconInactive = cursor.getString(i++);
                gift.giftIconActive = cursor.getString(i++);

                gift.giftAppearAt = cursor.getLong(i++);

                gift.giftTimerInactive = cursor.getInt(i++);

                gift.giftTimerActive = cursor.getInt(i++);

                gift.promotionImage = cursor.getString(i++);

                gift.clickUrl = cursor.getString(i++);

                gift.state = Gift.State.fromInt(cursor.getInt(i++));
                gift.timestamp = cursor.getLong(i++);
                // The position is copied only when both coordinates are stored; otherwise the Gift
                // keeps its own values. Either way, i skips both columns.
                if (!cursor.isNull(i) && !cursor.isNull(i+1)){
                    gift.onscreenX = cursor.getInt(i);
                    gift.onscreenY = cursor.getInt(i + 1);
                }
                i += 2;
                gift.defaultPosition = cursor.getString(i++);
                gift.rightToDrawer = cursor.getString(i++);
                result.add(gift);

            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Updates the status of specified gift
     * 
     * @param gift {@link Gift} object
     * @param state Status to set
     * @param notify if <code>true</code>, observers will be notified.
     * @return <code>true</code> if update was successful
     */
    public boolean updateState(Gift gift, final Gift.State state, boolean notify) {
        SQLiteDatabase db;
        int rows;

        db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues(1);
        cv.put("state", state.toInt());
        // Runs outside a transaction and changes only the state column. It returns false when no
        // row has the gift's name, and in that case observers are not notified.
        rows = db.update("gifts", cv, "name=?",
                new String[] { gift.name });
        if (notify && rows > 0) {
            notifyChanged();
        }
        return rows > 0;
    }

    /**
     * Retrieves the gift's state
     * 
     * @param gift {@link Gift} object
     * @return gift's state from database
     */
    public Gift.State getState(Gift gift) {
        SQLiteDatabase db;
        Cursor cursor;
        Gift.State state = null;

        db = dbHelper.getReadableDatabase();
        cursor = null;
        try {
            cursor = TrackedCursor.wrap(db.query("gifts",
                    new String[] { "state" }, "name=?",
                    new String[] { gift.name }, null, null, null));
            if (cursor.moveToFirst()) state = Gift.State.fromInt(cursor.getInt(0));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return state;
    }

    /**
     * Remove disabled, obsolete and seen gifts which are at least 7 days old
     * 
     * @return number of gifts removed
     */
    public int deleteExpired() {
        SQLiteDatabase db;

        // One day is 86,400,000 ms, so a week is 604,800,000 ms, which still fits in an int before
        // it is widened to long.
        final long week = 86400000 * 7;
        db = dbHelper.getWritableDatabase();
        // Deletes only rows in DISABLED, OBSOLETE or SEEN state whose timestamp is at or before
        // now minus a week. No observers are notified.
        int rows = db.delete("gifts",
                "state IN (?,?,?) AND timestamp <= ?",
                new String[] {
                    Gift.State.DISABLED.toIntString(),
                    Gift.State.OBSOLETE.toIntString(),
                    Gift.State.SEEN.toIntString(),
                    Long.toString(System.currentTimeMillis() - week) });
        return rows;
    }

}
