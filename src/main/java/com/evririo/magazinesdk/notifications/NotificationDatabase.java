/*
 * Stores notification definitions in one SQLite table and reads back the live ones, through a
 * single shared instance that observers can watch. saveNotifications writes a batch inside a
 * transaction and calls notifyChanged only when every row was written. updateCounters rewrites
 * just the scheduling counters of one row and does not notify. loadNotifications returns the rows
 * that are enabled and whose lifetime has not run out. The columns array in DatabaseHelper is the
 * contract all of these share: it names the table columns, serves as the query projection, and its
 * index order is what both the writers and the cursor reads depend on.
 */
package com.evririo.magazinesdk.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evririo.magazinesdk.notifications.source.NotificationSource;
import com.evririo.magazinesdk.utils.DataObservable;
import com.evririo.magazinesdk.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NotificationDatabase extends DataObservable {
    public static final String TABLE = "com_evririo_magazinesdk_notifications";
    private static final String TAG = "MzSdk:NotificationDB";
    private static NotificationDatabase instance;

    public DatabaseHelper dbHelper;
    private Context context;

    /**
     * The instance is created on the first call and reused afterwards, so the context passed on
     * that first call is the one kept for the whole process; later contexts are ignored.
     */
    public static synchronized NotificationDatabase getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new NotificationDatabase(applicationContext);
        }

        return instance;
    }

    private NotificationDatabase(Context context) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Writes or refreshes each notification keyed by notification_id, and returns false if any row
     * could not be written or an exception occurred. Columns 11 to 14 and 17 are never written
     * here. An inserted row therefore takes their SQL defaults, and an updated row keeps its
     * stored created time, counters and enabled_by_user flag.
     */
    public boolean saveNotifications(List<MagazineNotification> notifications) {
        boolean result = true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (MagazineNotification notification : notifications) {
                ContentValues cv = new ContentValues();
                cv.put(DatabaseHelper.columns[0], notification.notificationId);
                cv.put(DatabaseHelper.columns[1], notification.trigger.name());
                cv.put(DatabaseHelper.columns[2], notification.startTimeOfDay);
                cv.put(DatabaseHelper.columns[3], notification.endTimeOfDay);
                // The days are boxed because TextUtils.join needs objects; for example {1, 3, 5}
                // is stored as "1,3,5", the form loadNotifications splits back into ints.
                Integer[] daysBoxed = new Integer[notification.days.length];
                int i = 0;
                for (int b : notification.days) {
                    daysBoxed[i++] = b;
                }
                cv.put(DatabaseHelper.columns[4], TextUtils.join(",", daysBoxed));
                cv.put(DatabaseHelper.columns[5], notification.durationMillis);
                cv.put(DatabaseHelper.columns[6], notification.sourceType.name());
                // Extras go into the source_uri column as URL-encoded key=value pairs joined by
                // commas.
                cv.put(DatabaseHelper.columns[7], encodeParams(notification.extras));
                cv.put(DatabaseHelper.columns[8], notification.cachedMillis);
                cv.put(DatabaseHelper.columns[9], notification.template.name());
                cv.put(DatabaseHelper.columns[10], notification.lastShownMillis);
                // A Boolean is bound as 1 or 0, which is the form the enabled=1 filter in
                // loadNotifications expects.
                cv.put(DatabaseHelper.columns[15], notification.enabled);
                cv.put(DatabaseHelper.columns[16], notification.name);
                // update the existing row, otherwise insert a new one
                int ret = db.updateWithOnConflict(TABLE, cv, DatabaseHelper.columns[0] + "=?",
                        new String[] {notification.notificationId}, SQLiteDatabase.CONFLICT_ABORT);
                // An update count of zero means no row had this id, so an insert follows. If the
                // insert also fails, the batch is still committed, but result turns false, and
                // that suppresses notifyChanged.
                if (ret <= 0 && db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_ABORT) <= 0) {
                    result = false;
                }
            }
            // This is reached only when the loop finished without throwing. Otherwise
            // endTransaction rolls back the whole batch; for example, a null days array on the
            // third notification also discards the first two.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            result = false;
            Logger.error(TAG, "Failed to save notification: " + e.getMessage());
        } catch (Exception e) {
            result = false;
            Logger.error(TAG, "Failed to save notification: " + e.getMessage());
        } finally {
            db.endTransaction();
        }

        // Observers hear of the change only after a fully successful save.
        if (result) {
            notifyChanged();
        }
        return result;
    }

    // timestamp_shown, timestamp_requested and counter
    public boolean updateCounters(MagazineNotification.ScheduleInfo notification) {
        // Returns true only when a row with the given id existed and was updated; a missing id or
        // an SQLiteException yields false. Observers are not notified, so saving counters does not
        // make them refresh.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int ret = 0;
        try {
            ContentValues cv = new ContentValues(3);
            cv.put(DatabaseHelper.columns[13], notification.timestampRequested);
            cv.put(DatabaseHelper.columns[12], notification.timestampShown);
            cv.put(DatabaseHelper.columns[14], notification.counter);
            ret = db.updateWithOnConflict(TABLE, cv, DatabaseHelper.columns[0] + "=?",
                    new String[] {notification.id}, SQLiteDatabase.CONFLICT_ABORT);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            db.endTransaction();
        }
        return ret > 0;
    }

    /**
     * Builds one MagazineNotification per live row. Values are read by position, so cursor index i
     * is columns[i].
     */
    public synchronized List<MagazineNotification> loadNotifications() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<MagazineNotification> notifications = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Keeps rows that are enabled and whose created time plus duration is still in the
            // future. created and duration are in milliseconds, while strftime('%s','now') gives
            // whole seconds, hence the *1000. Example: with created 1,000,000 and duration 60,000,
            // the row is kept until now passes 1,060,000 ms.
            cursor = db.query(TABLE, DatabaseHelper.columns, "(enabled=1) AND " + "(created>((strftime('%s','now'))*1000-duration))", null,
                    null, null, null);
            if (cursor == null) {
                return notifications;
            }
            while (cursor.moveToNext()) {
                MagazineNotification notification = new MagazineNotification();
                notification.notificationId = cursor.getString(0);
                // valueOf throws IllegalArgumentException for a name the enum lacks. The exception
                // leaves this method uncaught, after the finally block closes the cursor.
                notification.trigger = MagazineNotification.Trigger.valueOf(cursor.getString(1));
                notification.startTimeOfDay = cursor.getLong(2);
                notification.endTimeOfDay = cursor.getLong(3);
                String daysValue = cursor.getString(4);
                // A null or empty days column leaves notification.days at the value the new object
                // starts with.
                if (!TextUtils.isEmpty(daysValue)) {
                    String[] tokens = TextUtils.split(daysValue, ",");
                    int[] days = new int[tokens.length];
                    for (int i = 0; i < tokens.length; ++i) {
                        days[i] = Integer.parseInt(tokens[i]);
                    }
                    notification.days = days;
                }
                notification.durationMillis = cursor.getLong(5);
                notification.sourceType = NotificationSource.SourceType.valueOf(cursor.getString(6));
                notification.extras = decodeParams(cursor.getString(7));
                notification.cachedMillis = cursor.getLong(8);
                notification.template = NotificationBuilder.Template.valueOf(cursor.getString(9));
                notification.lastShownMillis = cursor.getLong(10);
                // The start time is the row's insertion time, taken from the SQL default of
                // created.
                notification.startMillis = cursor.getLong(11);
                notification.lastLoadedMillis = cursor.getLong(12);
                notification.scheduledMillis = cursor.getLong(13);
                notification.loadCount = cursor.getInt(14);
                notification.enabled = cursor.getInt(15) > 0;
                notification.name = cursor.getString(16);
                // This class never writes enabled_by_user, so a row keeps its default of 1 unless
                // something else changes it.
                notification.active = cursor.getInt(17) > 0;
                Logger.info(TAG, "Select notification, id: " + notification.notificationId );
                notifications.add(notification);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notifications;
    }

    /**
     * URLEncoder turns "," into %2C and "=" into %3D, so separators inside keys or values cannot
     * break the format. For example, key "a b" with value "x=y" becomes "a+b=x%3Dy". A null key or
     * value is written as an empty string.
     */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder encoded = new StringBuilder();
        for (String key : params.keySet()) {
            if (encoded.length() > 0) {
                encoded.append(",");
            }
            String value = params.get(key);
            try {
                encoded.append((key != null) ? URLEncoder.encode(key, "UTF-8") : "");
                encoded.append("=");
                encoded.append((value != null) ? URLEncoder.encode(value, "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
        return encoded.toString();
    }

    /**
     * Reverses encodeParams by splitting pairs on commas, then each pair on "=", and decoding both
     * halves. A token without "=" maps to an empty value.
     */
    private static Map<String, String> decodeParams(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String token : encoded.split(",")) {
            String[] items = token.split("=");
            try {
                params.put(URLDecoder.decode(items[0], "UTF-8"),
                        (items.length > 1) ? URLDecoder.decode(items[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
        return params;
    }

    public final static class DatabaseHelper extends SQLiteOpenHelper {
        static final String DATABASE_NAME = "com_evririo_magazinesdk_notifications.db";
        /**
         * Raising this number runs onUpgrade, which drops the table, so every stored notification
         * and counter is lost on upgrade.
         */
        static final int DATABASE_VERSION = 5;

        /**
         * This order is shared by the ContentValues indices, the query projection and the cursor
         * positions in loadNotifications. Inserting a name in the middle shifts every reader and
         * writer.
         */
        public final static String[] columns =
        {
            "notification_id","trigger", "start_time", "end_time", "recurrent_days", "duration",
            "source_type", "source_uri", "validity_time", "template", "snoozeTime", "created",
            "timestamp_shown", "timestamp_requested", "counter", "enabled", "setter_name",
            "enabled_by_user"
        };

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // created defaults to the insert time in milliseconds at one-second resolution.
            // counter has no default, so it holds NULL until updateCounters writes it.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + columns[0] + " TEXT PRIMARY KEY,"
                    + columns[1] + " TEXT,"
                    + columns[2] + " INTEGER,"
                    + columns[3] + " INTEGER,"
                    + columns[4] + " TEXT,"
                    + columns[5] + " INTEGER,"
                    + columns[6] + " TEXT,"
                    + columns[7] + " TEXT,"
                    + columns[8] + " INTEGER,"
                    + columns[9] + " TEXT,"
                    + columns[10] + " INTEGER,"
                    + columns[11] + " INTEGER DEFAULT (strftime('%s','now') * 1000)" + ","
                    + columns[12] + " INTEGER DEFAULT 0" + ","
                    + columns[13] + " INTEGER DEFAULT 0" + ","
                    + columns[14] + " INTEGER" + ","
                    + columns[15] + " INTEGER DEFAULT 1" + ","
                    + columns[16] + " TEXT" + ","
                    + columns[17] + " INTEGER DEFAULT 1"
                    +")");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Because the table is dropped rather than migrated, it stays empty after a version
            // bump until the next saveNotifications. The schema repeats onCreate's and must be
            // kept identical to it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + columns[0] + " TEXT PRIMARY KEY,"
                    + columns[1] + " TEXT,"
                    + columns[2] + " INTEGER,"
                    + columns[3] + " INTEGER,"
                    + columns[4] + " TEXT,"
                    + columns[5] + " INTEGER,"
                    + columns[6] + " TEXT,"
                    + columns[7] + " TEXT,"
                    + columns[8] + " INTEGER,"
                    + columns[9] + " TEXT,"
                    + columns[10] + " INTEGER,"
                    + columns[11] + " INTEGER DEFAULT (strftime('%s','now') * 1000)" + ","
                    + columns[12] + " INTEGER DEFAULT 0" + ","
                    + columns[13] + " INTEGER DEFAULT 0" + ","
                    + columns[14] + " INTEGER" + ","
                    + columns[15] + " INTEGER DEFAULT 1" + ","
                    + columns[16] + " TEXT" + ","
                    + columns[17] + " INTEGER DEFAULT 1" +")");
        }
    }
}
