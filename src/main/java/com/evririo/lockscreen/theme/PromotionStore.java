/*
 * Keeps promotions in a SQLite table behind a single, lazily created instance. replacePromotions
 * swaps the whole table in one transaction and then notifies registered DataSetObservers.
 * loadPromotions reads the rows back into ThemePromotion objects, and deletePromotion removes rows
 * by name. Each call takes its database from PromotionsDbHelper.
 */
package com.evririo.lockscreen.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.TrackedCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Add support of promotions DB manipulations
 *
 */


public final class PromotionStore extends DataSetObservable {
    /**
     * Created by the first getInstance call, and only that call's Context reaches the db helper;
     * contexts passed on later calls are ignored.
     */
    private static PromotionStore instance;
    private PromotionsDbHelper dbHelper;


    private PromotionStore(final Context context) {
        dbHelper = new PromotionsDbHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two stores with two helpers.
     */
    public synchronized static PromotionStore getInstance(Context context) {
        if (instance == null) {
            instance = new PromotionStore(context);
        }
        return instance;
    }

    /**
     * Deletes every row and inserts the given list inside one transaction. An insert that returns
     * a negative row id only logs a warning, and the remaining rows still commit. An
     * SQLiteException leaves the transaction unmarked, so it rolls back, the method returns false
     * and no notification is sent.
     */
    public boolean replacePromotions(final List<ThemePromotion> promotions) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean updated = false;
        try {
            //clean up
            db.delete("promotions", null, null);
            for (ThemePromotion promotion : promotions) {
                final ContentValues values = new ContentValues(9);
                values.put("name", promotion.getName());
                values.put("thumbnailUrl", promotion.getThumbnailUrl());
                values.put("clickUrl", promotion.getClickUrl());
                values.put("_order", promotion.getOrder());
                final long rowId = db.insert("promotions", null, values);
                if (rowId < 0) {
                    Logger.w(PromotionStore.class.getSimpleName(), "Error inserting row " + promotion.getName());
                }
            }
            db.setTransactionSuccessful();
            updated = true;
        } catch(SQLiteException e) {
        } finally {
            db.endTransaction();
        }
        // Observers are notified only after endTransaction has committed the new rows, so a
        // listener that reloads sees the new set.
        if (updated) {
            notifyChanged();

        }

        return updated;

    }

    public List<ThemePromotion> loadPromotions(final Context theContext) {

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<ThemePromotion> promotions = null;
        try {
            // Rows come back newest createdDate first. Columns are then read by index 0 to 3, so
            // Columns.columns must list name, thumbnailUrl, clickUrl and order in that order.
            cursor = TrackedCursor.wrap(db.query("promotions",
                    PromotionsDbHelper.Columns.columns, null , null, null, null, "createdDate DESC"));
            promotions = new ArrayList<ThemePromotion>(cursor.getCount());
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String thumbnailUrl = cursor.getString(1);
                String clickUrl = cursor.getString(2);
                int order = cursor.getInt(3);
                final ThemePromotion promotion = new ThemePromotion(name, thumbnailUrl, clickUrl, order);
                promotions.add(promotion);
            }
        } finally {
            // The cursor is still null if the query itself threw, and then there is nothing to
            // close.
            if (cursor != null) {
                cursor.close();
            }
        }
        return promotions;
    }

    /**
     * Removes every row whose name equals the argument and returns the count. Every throwable is
     * swallowed, so a result of 0 can mean either no match or a failed delete.
     */
    public int deletePromotion(final String promotionId) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int rowsDeleted = 0;
        try {
            final String whereClause =  "name = ?";
            rowsDeleted = db.delete("promotions", whereClause, new String[] {promotionId});
            db.setTransactionSuccessful();
        } catch(SQLiteException e) {
            // ignored, the number of deleted rows so far is returned
        } catch(Throwable e) {
            // ignored as well
        } finally {
            db.endTransaction();
        }
        return rowsDeleted;
    }

}
