/*
 * Holds the red dot schedule for one target starter, parsed by Gson from a GeneralSetter whose
 * data type is RED_DOT_DATA and stored by ORMLite keyed by target starter. fromSetter copies the
 * setter's enabled flag in. persist deletes the row when that flag is off, inserts it when absent
 * and replaces it only when the interval changed. calculateShowTime picks a random future
 * timestamp derived from the interval.
 */
package com.evririo.start.server.recommender.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.Random;

public class RedDotData implements KeepClass {
    private static final String TAG = RedDotData.class.getSimpleName();
    public static final String COLUMN_TARGET_STARTER = "target_starter";
    private static final String DATA_TYPE = "RED_DOT_DATA";
    private final String COLUMN_INTERVAL = "interval";
    /**
     * Target starter is the ORMLite id, so each starter has at most one stored row, and persist
     * looks rows up by it.
     */
    @DatabaseField(columnName = COLUMN_TARGET_STARTER, id = true)
    @SerializedName("targetStarter")
    private String mTargetStarter;

    @DatabaseField(columnName = COLUMN_INTERVAL)
    @SerializedName("interval")
    private long mInterval;

    private final String COLUMN_SHOW_TIME = "show_time";
    /**
     * Set only through calculateShowTime or setShowTime; holds epoch milliseconds.
     */
    @DatabaseField(columnName = COLUMN_SHOW_TIME)
    private long mShowTime;

    /**
     * Not persisted, so rows loaded from the database report false. It matters only for objects
     * built by fromSetter, where the setter's flag overwrites the parsed value.
     */
    @DatabaseField(persisted = false)
    @SerializedName("enable")
    private boolean mIsEnabled;

    public RedDotData() {
    }

    /**
     * Check if {@link GeneralSetter} corresponds {@link RedDotData#DATA_TYPE}
     *
     * @param setter to be examined
     * @return if setter contains red dot data
     */
    public static boolean isRedDotData(@NonNull GeneralSetter setter) {
        return DATA_TYPE.equals(setter.getDataType());
    }

    public static RedDotData fromSetter(@NonNull GeneralSetter setter, @NonNull Gson gson) {
        RedDotData result = gson.fromJson(setter.getData(), RedDotData.class);
        if (result != null) {
            result.setEnabled(setter.isEnable());
        }
        return result;
    }

    /**
     * Only -1 counts as a bad interval. A missing interval parses as 0 and passes, and other
     * negative values pass but make calculateShowTime do nothing.
     */
    public static boolean isValid(RedDotData redDotData) {
        if (redDotData == null || TextUtils.isEmpty(redDotData.getTargetStarter()) ||
                redDotData.getInterval() == -1) {
            return false;
        }

        return true;
    }

    public static void persist(final RedDotData redDotData) {
        try {
            // A disabled red dot deletes its row by id; delete returns the number of rows removed,
            // which is logged as true only when exactly 1.
            if (!redDotData.isEnabled()) {
                int result =
                        Application.getInstance().getPersistencyManager().getDao(RedDotData.class).delete(redDotData);
                Logger.debug(TAG, "Red dot +" + redDotData.getTargetStarter() + " was deleted = " + (result == 1 ?
                        true :
                        false));
            } else {
                RedDotData persistedData = Application.getInstance().getPersistencyManager()
                        .<Dao<RedDotData, String>, RedDotData>getDao(RedDotData.class).queryForId(redDotData.getTargetStarter());
                // An existing row is replaced only when the interval changed, which also
                // overwrites its show time with this object's. With the same interval, the stored
                // row, show time included, stays as it is.
                if (persistedData != null) {
                    if (persistedData.getInterval() != redDotData.getInterval()) {
                        Application.getInstance().getPersistencyManager().getDao(RedDotData.class)
                                .createOrUpdate(redDotData);
                    } else {
                        Logger.debug(TAG, "Red dot with such interval = " + redDotData.getInterval() +
                                " - already exists.");
                    }
                } else {
                    Application.getInstance().getPersistencyManager().getDao(RedDotData.class).createOrUpdate
                            (redDotData);
                }
            }
        } catch (SQLException e) {
            // Database errors are printed and swallowed, so callers get no signal of failure.
            e.printStackTrace();
        }
    }

    public void calculateShowTime() {
        Logger.debug(TAG, "Calculating red dot show time");
        // A negative interval leaves the show time unchanged.
        if (getInterval() >= 0) {
            final long seed = System.currentTimeMillis();
            Random random = new Random(seed);
            // Example: interval 10 gives 4, and nextInt(4) yields 0 to 3, so the dot shows 8 to 11
            // minutes from now. Interval 1 gives 0, so delta is 1, nextInt(1) is 0 and the show
            // time is now.
            final int interval = (int) ((float) getInterval() * 0.4);
            // use 1 to prevent nextInt(0)
            final int delta = (interval == 0 ? 1 : interval);
            // show time lies between 2 and 3 times the weighted interval (in minutes) from now
            final long showTime = (random.nextInt(delta) + 2L * interval) * 60L * 1000L + System.currentTimeMillis();
            setShowTime(showTime);
        }
    }

    public String getTargetStarter() {
        return mTargetStarter;
    }

    public void setTargetStarter(String targetStarter) {
        mTargetStarter = targetStarter;
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    public long getShowTime() {
        return mShowTime;
    }

    public void setShowTime(long showTime) {
        mShowTime = showTime;
    }
}
