/*
 * Opens the SQLite file treasurebox.db at schema version 1 and creates one gifts table keyed by
 * name, whose columns carry the same names as the fields of Gift. GiftColumns lists those column
 * names in the order the table declares them.
 */
package com.evririo.lockscreen.treasurebox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evririo.lockscreen.utils.TrackedCursor;

/** Database support - helpers. */
class TreasureBoxDbHelper extends SQLiteOpenHelper {

    /**
	 * Columns definition
	 */
    public static class GiftColumns {
	    /**
	     * Order and spelling match the CREATE TABLE statement in onCreate and the field names of
	     * Gift.
	     */
	    public static final String[] columnNames = new String [] {
	        "name", "title",
	        "giftIconInactive",
	        "giftIconActive",
	        "giftAppearAt",
	        "giftTimerInactive",
	        "giftTimerActive",
	        "promotionImage",
	        "clickUrl",
	        "state",
	        "timestamp",
	        "onscreenX",
	        "onscreenY",
	        "defaultPosition",
	        "rightToDrawer"
	    };
	}

	public TreasureBoxDbHelper(Context context) {
        // The application context is passed so the helper never keeps an activity alive, and
        // cursors come from the TrackedCursor factory.
        super(context.getApplicationContext(), "treasurebox.db", TrackedCursor.getCursorFactory(), 1);
    }

	@Override
    public void onCreate(SQLiteDatabase db) {
        // state defaults to 0, which is the ordinal of Gift.State.PENDING, since states are turned
        // into numbers by their ordinal.
        db.execSQL("CREATE TABLE IF NOT EXISTS gifts"
                + " ("
                + "name TEXT PRIMARY KEY,"
                + "title TEXT,"
                + "giftIconInactive TEXT,"
                + "giftIconActive TEXT,"
                + "giftAppearAt INTEGER,"
                + "giftTimerInactive INTEGER,"
                + "giftTimerActive INTEGER,"
                + "promotionImage TEXT,"
                + "clickUrl TEXT,"
                + "state INTEGER DEFAULT 0,"
                + "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + "onscreenX INTEGER,"
                + "onscreenY INTEGER,"
                + "defaultPosition TEXT,"
                + "rightToDrawer TEXT"
                + ")"
                );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
