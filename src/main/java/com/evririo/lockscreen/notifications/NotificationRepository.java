/*
 * Stores notification definitions in one SQLite table keyed by name, reached through a
 * process-wide singleton. saveNotification upserts a NotificationDAO in a transaction and records
 * the result in a ChangeTracker. updateCounters writes only the timestamp, counter and impressions
 * of many rows and can notify observers. getEnabledNotifications rebuilds DAOs from live enabled
 * rows and deletes any row that fails to parse or verify. created is stored in seconds and turned
 * into milliseconds on read, while the SQL filters compare it with duration divided by 1000.
 */
package com.evririo.lockscreen.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evririo.lockscreen.customization.handling.VerificationException;
import com.evririo.lockscreen.dataaccess.ChangeTracker;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.ui.OverlayImage;
import com.evririo.lockscreen.utils.TrackedCursor;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.WeakDataSetObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the notifications database.
 *
 */
public class NotificationRepository extends WeakDataSetObservable {
    private static  final String TAG = NotificationRepository.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and then kept for the life of the process.
     */
    private static NotificationRepository sInstance;
    /**
     * Projection for getEnabledNotifications. Fields are read back by column name through
     * getColumnIndex, so the order here does not matter, but every column read must be listed.
     */
    private static final String COLUMNS[] = {
        "name", "noticesPerDay", "trigger", "startTime", "endTime", "minInterval",
        "recurrentDays", "duration", "source", "sourceParam", "validityTime",
        "template", "targetStarter", "defaultPosition", "created", "timestamp", "counter",
        "enabled", "checkRoaming", "weight", "validityCounter", "impressions",
        "fallbackTemplate", "fallbackPosition", "cachingEnable", "useExternalBrowser", "openStarterOnClose"
    };
    
    protected NotificationDbHelper mDbHelper;

    protected NotificationRepository(Context context) {
        mDbHelper = new NotificationDbHelper(context);
    }

    /**
     * Being synchronized means concurrent first calls build only one instance. The context matters
     * only on that first call, and the helper keeps just its application context.
     */
    public synchronized static NotificationRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationRepository(context);
        }
        return sInstance;
    }

    /**
     * Update or insert Notification into database.
     *
     * @param notification to store.
     * @param changeTracker tracker to record the change in, or null to create a new one.
     * @return the change tracker with the recorded change.
     */
    public @NonNull ChangeTracker saveNotification(@NonNull NotificationDAO notification, @Nullable ChangeTracker changeTracker) {

        // Callers can pass one tracker through several saves to add up their changes.
        if(changeTracker == null){
            changeTracker = new ChangeTracker();
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The update, a possible insert and the setTransactionSuccessful call all commit together
        // or not at all.
        db.beginTransaction();
        try {
            ContentValues values=new ContentValues();
            values.put("name", notification.name);
            values.put("noticesPerDay", notification.noticesPerDay);
            // Enums are stored by constant name and restored with valueOf on read. A stored name
            // that no longer matches a constant makes the read throw, and the row is then deleted.
            values.put("trigger", notification.trigger.name());
            values.put("startTime", notification.timeFrom);
            values.put("endTime", notification.timeTo);
            values.put("minInterval", notification.minInterval);
            List<Integer> recDays = new ArrayList<Integer>();
            if(notification.recurrentDays != null) {
                for(int d: notification.recurrentDays) {
                    recDays.add(Integer.valueOf(d));
                }
            }
            // Days are stored comma-joined, so {1,3,5} becomes "1,3,5". A null or empty array is
            // stored as an empty string, which the reader leaves as a null recurrentDays.
            values.put("recurrentDays", TextUtils.join(",", recDays.toArray()));
            values.put("duration", notification.duration);
            values.put("source", notification.source.name());
            values.put("sourceParam", notification.sourceParam);
            values.put("validityTime", notification.validityTime);
            values.put("template", notification.template.name());
            values.put("targetStarter", notification.targetStarter);
            values.put("defaultPosition", notification.defaultPosition.getValue());
            values.put("enabled", notification.enable ? 1 : 0);
            values.put("checkRoaming", notification.checkRoaming ? 1 : 0);
            values.put("weight", notification.weight);
            values.put("validityCounter", notification.validityCounter);
            // Both fallback columns are put only when non-null. An update then keeps the column's
            // old value, and an insert leaves it NULL, which the reader turns back into null.
            if(notification.fallbackTemplate!=null){
                values.put("fallbackTemplate", notification.fallbackTemplate.name());
            }
            if(notification.fallbackPosition!=null){
                values.put("fallbackPosition", notification.fallbackPosition.getValue());
            }
            values.put("cachingEnable", notification.cachingEnable ? 1 : 0);
            values.put("useExternalBrowser", notification.useExternalBrowser ? 1 : 0);
            values.put("openStarterOnClose", notification.openStarterOnClose ? 1 : 0);
            
            // The update by name comes first. created, timestamp, counter and impressions are not
            // in values, so an update keeps them, while an insert gets the column defaults, with
            // created set to the current time in seconds. Re-saving a definition therefore does
            // not restart its lifetime.
            int count = db.updateWithOnConflict("notifications", values, "name=?", new String[] {notification.name}, SQLiteDatabase.CONFLICT_ABORT);

            // Zero updated rows means the name is new. insertWithOnConflict returns the new row
            // id, or -1 on failure, and only a success raises count to 1.
            if (count <= 0) {
                long result = db.insertWithOnConflict("notifications", null, values, SQLiteDatabase.CONFLICT_ABORT);
                if (result <= 0) {
                    Logger.w(getClass().getSimpleName(), "Error inserting row " + notification.name);
                }else{
                    count = 1;
                }
            }

            // The count of 1 or 0 is passed as the first argument of recordChanges when the
            // notification is enabled and as the second when it is disabled.
            if(notification.enable){
                changeTracker.recordChanges(count, 0);
            }else {
                changeTracker.recordChanges(0, count);
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {

        } finally {
            // If setTransactionSuccessful has not run, endTransaction rolls back. So a caught
            // SQLiteException leaves the table unchanged, and the tracker goes back without this
            // change.
            db.endTransaction();
        }

        return changeTracker;
    }

    /**
     * Updates the counters of the given notifications.
     *
     * @param notifications List of notifications to update.
     */
    public boolean updateCounters(List<NotificationDAO> notifications, boolean isNotifyEnabled) {
        // All rows are updated in a single transaction, so they commit together or not at all.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        boolean isSucessed;
        db.beginTransaction();

        try {
            for (NotificationDAO notification : notifications) {

                // Locking each DAO while reading timestamp, counter and impressions keeps another
                // thread that locks the same object from changing them partway through.
                synchronized (notification) {
                    ContentValues values=new ContentValues(9);
                    values.put("timestamp", notification.timestamp);
                    values.put("counter", notification.counter);
                    values.put("impressions", notification.impressions);
                    int result = db.updateWithOnConflict("notifications", values, "name=?", new String[]{notification.name},
                            SQLiteDatabase.CONFLICT_ABORT);
                    if (result < 0) {
                        Logger.w(NotificationRepository.class.getSimpleName(), "Error updating row "
                                + notification.name);
                    }
                    // The flag is cleared under the same lock, right after this row's update has
                    // been issued.
                    notification.isChanged = false;
                }
            }

            db.setTransactionSuccessful();
            isSucessed = true;
        } catch (SQLiteException e) {
            isSucessed = false;
        } finally {
            db.endTransaction();
        }

        // Observers are notified only when the commit succeeded and the caller asked for it. An
        // empty list commits nothing, returns true and can still notify.
        if (isSucessed && isNotifyEnabled) {
            notifyChanged();
        }

        return isSucessed;
    }

    /**
     * Reads all enabled Notifications. Invalid ones are removed from the database.
     *
     * @return list of all enabled Notifications.
     */
    public @NonNull List<NotificationDAO> getEnabledNotifications() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor result = null;
        List<NotificationDAO> enabledNotifications = new ArrayList<>();
        // The WHERE filter keeps enabled rows whose lifetime has not run out.
        try {
            // Keeps enabled rows whose lifetime has not run out. created is in seconds and duration
            // in milliseconds, e.g. created 1000 with duration 600000 passes until the clock reaches 1600.
            result = TrackedCursor.wrap(db.query(
                    "notifications", COLUMNS,
                    "(enabled=1) AND (created>((strftime('%s','now'))-duration/1000))", null,
                    null, null, "name ASC"));
            enabledNotifications = new ArrayList<>();
            while (result.moveToNext()) {
                // The name is read outside the inner try so that the catch block can delete the
                // row by name.
                String name = result.getString(result.getColumnIndex("name"));
                try {
                    NotificationDAO notification = new NotificationDAO();
                    notification.name = name;
                    notification.noticesPerDay = result.getInt(result.getColumnIndex("noticesPerDay"));
                    notification.trigger = NotificationDAO.Trigger.valueOf(result.getString(result.getColumnIndex("trigger")));
                    notification.timeFrom = result.getLong(result.getColumnIndex("startTime"));
                    notification.timeTo = result.getLong(result.getColumnIndex("endTime"));
                    notification.minInterval = result.getLong(result.getColumnIndex("minInterval"));
                    String recurrentDaysStr = result.getString(result.getColumnIndex("recurrentDays"));
                    if(!TextUtils.isEmpty(recurrentDaysStr)) {
                        String[] split = TextUtils.split(recurrentDaysStr, ",");
                        int rec[] = new int[split.length];
                        for(int i = 0; i<split.length; i++) {
                            // parseInt throws NumberFormatException, which is an
                            // IllegalArgumentException, so a malformed day list also sends the row
                            // to deletion.
                            rec[i] = Integer.parseInt(split[i]);
                        }
                        notification.recurrentDays = rec;
                    }
                    notification.duration = result.getLong(result.getColumnIndex("duration"));
                    notification.source = NotificationDAO.Source.valueOf(result.getString(result.getColumnIndex("source")));
                    notification.sourceParam = result.getString(result.getColumnIndex("sourceParam"));
                    notification.validityTime = result.getLong(result.getColumnIndex("validityTime"));
                    notification.template = TemplateBuilder.Template.valueOf(result.getString(result.getColumnIndex("template")));
                    notification.targetStarter = result.getString(result.getColumnIndex("targetStarter"));
                    notification.defaultPosition = OverlayImage.ImagePosition.getImagePosition(result.getString(result.getColumnIndex("defaultPosition")));
                    String fallbackTemplateStr = result.getString(result.getColumnIndex("fallbackTemplate"));
                    // A NULL column gives a null fallback, matching how saveNotification skips
                    // null fallbacks.
                    notification.fallbackTemplate = fallbackTemplateStr==null ? null : TemplateBuilder.Template.valueOf(fallbackTemplateStr);
                    String fallbackPositionStr = result.getString(result.getColumnIndex("fallbackPosition"));
                    notification.fallbackPosition = fallbackPositionStr==null ? null : OverlayImage.ImagePosition.getImagePosition(fallbackPositionStr);
                    notification.cachingEnable = result.getInt(result.getColumnIndex("cachingEnable")) != 0;
                    notification.useExternalBrowser = result.getInt(result.getColumnIndex("useExternalBrowser")) != 0;
                    notification.openStarterOnClose = result.getInt(result.getColumnIndex("openStarterOnClose")) != 0;
                    notification.created = result.getLong(result.getColumnIndex("created"))*1000L; // seconds since 1-1-1970 to milliseconds since 1-1-1970
                    notification.timestamp = result.getLong(result.getColumnIndex("timestamp"));
                    notification.counter = result.getInt(result.getColumnIndex("counter"));
                    // Only exactly 1 counts as true here, whereas the flags above treat any
                    // non-zero value as true.
                    notification.checkRoaming = result.getInt(result.getColumnIndex("checkRoaming")) == 1;
                    notification.weight= result.getInt(result.getColumnIndex("weight"));
                    notification.validityCounter= result.getInt(result.getColumnIndex("validityCounter"));
                    notification.impressions= result.getInt(result.getColumnIndex("impressions"));
                    // The row is added to the list only after verification passes. A
                    // VerificationException goes to the catch below.
                    notification.verifyNotification();
                    enabledNotifications.add(notification);
                } catch (VerificationException | IllegalArgumentException e) {
                    // The invalid row is deleted for good, so it is not retried on later reads.
                    // Any other exception leaves the loop after the finally block has closed the
                    // cursor.
                    int deleteResult = mDbHelper.getWritableDatabase().delete("notifications", "name=?", new String[]{name} );
                    Logger.w(TAG, "getEnabledNotification - invalid notification, removing. result="+deleteResult, e);
                }
            }
        }
        finally {
            // The cursor is closed whether the loop completes or throws.
            if (result != null) {
                result.close();
            }
        }
        return enabledNotifications;
    }

    /**
     * Delete all notifications, whose expire date is currently expired. Expiration is calculated from a creation date
     * that is stored in the DB and the duration of each notification.<p>
     *
     * @return number of rows affected
     */
    public int deleteObsoleteNotifications(){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Removes rows whose lifetime ended more than a week ago: 604800 s = 7 × 24 × 3600. E.g.
        // created 0 with duration 100000 (ms) is deleted once now passes 604900.
        final int  rowsAffected = db.delete("notifications", "created<(strftime('%s','now')-duration/1000-?)",
                new String[]{Long.toString(604800L)});
        Logger.d(TAG, "deleteObsoleteNotifications: result= " + rowsAffected);

        // This is the number of rows deleted, and it is 0 when nothing has expired.
        return rowsAffected;
    }

    public int getEnabledCount() {
        // Counting does a full read, so it also deletes any invalid rows it finds.
        return getEnabledNotifications().size();
    }

    protected static class NotificationDbHelper extends SQLiteOpenHelper {
        private static final String TAG = NotificationDbHelper.class.getSimpleName();

        /**
         * current version of database
         */
        private static final int dbVersion = 8;

        /**
         * SQLite database file name.
         */
        private static final String dbName = "notifications.db";

        public NotificationDbHelper(Context context) {
            this(context, dbName, dbVersion);
        }

        NotificationDbHelper(Context context, String DBName, int DBVersion) {
            // The application context keeps the helper from holding on to the caller's Activity,
            // and every cursor from this database is created through TrackedCursor's factory.
            super(context.getApplicationContext(), DBName, TrackedCursor.getCursorFactory(), DBVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d(TAG, "onCreate() called with: db = [" + db + "]");
            // name is the primary key, so an update by name matches at most one row and a
            // duplicate insert aborts. created defaults to the current Unix time in seconds.
            db.execSQL("CREATE TABLE IF NOT EXISTS notifications ("+
                "name TEXT PRIMARY KEY," +
                "noticesPerDay INTEGER," +
                "trigger TEXT," +
                "startTime INTEGER," +
                "endTime INTEGER," +
                "minInterval INTEGER," +
                "recurrentDays TEXT," +
                "duration INTEGER," +
                "source TEXT," +
                "sourceParam TEXT," +
                "validityTime INTEGER," +
                "template TEXT," +
                "targetStarter TEXT," +
                "defaultPosition TEXT," +
                "created INTEGER DEFAULT (strftime('%s','now'))," + // seconds since 1-1-1970
                "timestamp INTEGER DEFAULT 0," +
                "counter INTEGER," +
                "enabled INTEGER DEFAULT 1," +
                "checkRoaming INTEGER DEFAULT 0," +
                "weight INTEGER DEFAULT 1," +
                "validityCounter INTEGER DEFAULT 0," +
                "impressions INTEGER DEFAULT 0," +
                "fallbackTemplate TEXT," +
                "fallbackPosition TEXT," +
                "cachingEnable INTEGER DEFAULT 0," +
                "useExternalBrowser INTEGER DEFAULT 0,"+
                "openStarterOnClose INTEGER DEFAULT 0" +
                ")"
                );
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Logger.d(TAG, "onUpgrade() - oldVersion = " + oldVersion + " newVersion = "+ newVersion);
            // The cases fall through, applying each migration step from oldVersion upward and
            // returning once the step reaching newVersion is done. For example, old 3 and new 8
            // adds the fallback columns, cachingEnable and useExternalBrowser, deletes rows of one
            // source value, adds openStarterOnClose, and then reaches default.
            switch (oldVersion) {
                case 1:
                    if (newVersion != 1) {
                        Logger.d(TAG, "onUpgrade() - case 1");
                        db.execSQL("ALTER TABLE notifications ADD COLUMN checkRoaming INTEGER DEFAULT 0");
                    } else {
                        return;
                    }
                    //$FALL-THROUGH$
                case 2:
                    if (newVersion != 2) {
                        Logger.d(TAG, "onUpgrade() - case 2");
                        db.execSQL("ALTER TABLE notifications ADD COLUMN weight INTEGER DEFAULT 1");
                        db.execSQL("ALTER TABLE notifications ADD COLUMN validityCounter INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE notifications ADD COLUMN impressions INTEGER DEFAULT 0");
                    } else {
                        return;
                    }
                    //$FALL-THROUGH$
                case 3:
                    if (newVersion != 3) {
                        Logger.d(TAG, "onUpgrade() - case 3");
                        db.execSQL("ALTER TABLE notifications ADD COLUMN fallbackTemplate TEXT");
                        db.execSQL("ALTER TABLE notifications ADD COLUMN fallbackPosition TEXT");
                    } else {
                        return;
                    }
                    //$FALL-THROUGH$
                case 4:
                    if (newVersion != 4) {
                        Logger.d(TAG, "onUpgrade() - case 4");
                        db.execSQL("ALTER TABLE notifications ADD COLUMN cachingEnable INTEGER DEFAULT 0");
                    } else {
                        return;
                    }
                    //$FALL-THROUGH$ 
                case 5:
                    if (newVersion != 5) {
                        Logger.d(TAG, "onUpgrade() - case 5");
                        db.execSQL("ALTER TABLE notifications ADD COLUMN useExternalBrowser INTEGER DEFAULT 0");
                    } else {
                        return;
                    }
                  //$FALL-THROUGH$
                case 6:
                    if (newVersion != 6) {
                        Logger.d(TAG, "onUpgrade() - case 6");
                        // This removes every row whose source column holds that one value, and it
                        // is the only step that deletes data rather than adding columns.
                        db.execSQL("DELETE FROM notifications WHERE source = 'Zen'");
                    } else {
                        return;
                    }
                //$FALL-THROUGH$
                case 7:
                    if (newVersion != 7) {
                        Logger.d(TAG, "onUpgrade() - case 7");
                        db.execSQL("ALTER TABLE notifications ADD COLUMN openStarterOnClose INTEGER DEFAULT 0");
                    } else {
                        return;
                    }
                //$FALL-THROUGH$
                default:
                    // default is reached after case 7 or directly when oldVersion is outside 1–7.
                    // The table is dropped and rebuilt, losing every row, only when newVersion
                    // differs from dbVersion. An upgrade from 7 to 8 keeps the data.
                    if (newVersion != dbVersion) {
                        Logger.d(TAG, "onUpgrade() - Default case.");
                        db.execSQL("DROP TABLE notifications");
                        onCreate(db);
                    }
            }
        }
    }
}
