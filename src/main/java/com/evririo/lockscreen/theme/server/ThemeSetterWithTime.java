package com.evririo.lockscreen.theme.server;

import android.text.format.DateUtils;

import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.ThemeSetter;

/**
 * This is a wrapper class for {@link ThemeSetter}, holding useful data about a setter.<br>
 * This class is used through a list in order to hold useful data for all relevant setters.
 */
public class ThemeSetterWithTime implements KeepClass{
    /**
     * Indicates the theme setter {@link com.evririo.start.server.recommender.model.ThemeSetter}
     */
    public ThemeSetter setter;
    /**
     * The last time a 'retry' was performed. Time format is 'System.currentTimeMillis()'
     */
    public long lastTimeTry;
    /**
     * The time when the theme setter with time was created.<br>
     * The time format - 'System.currentTimeMillis()'
     */
    public long installTime;
    /**
     * How many times this theme setter was tried
     */
    public int numberOFtries = 0;
    /**
     * The last restart time, -1 if never restarted
     */
    public long lastRestartTime = -1;

    /** Each 3 hours we retry number of downloads...*/
    public static final long THREE_HOURS = 3 * DateUtils.HOUR_IN_MILLIS;

    /** Additional 5 downloads after after setting theme failure */
    public static final int ADDITIONAL_DOWNLOADS_AFTER_SETTING_THEME_FAILURE = 5;

    private static final String TAG = ThemeSetterWithTime.class.getSimpleName();

    @Override
    public int hashCode() {
        // Only the setter name counts, so wrappers with different times or tries hash alike. A
        // null setter or name gives 31, otherwise 31 + name.hashCode().
        final int prime = 31;
        int result = 0;
        if (setter != null && setter.getName() != null) {
            result = setter.getName().hashCode();
        }
        result = prime + result;
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // A wrapper with no setter equals only itself.
        if (setter == null) {
            return false;
        }
        ThemeSetterWithTime other = (ThemeSetterWithTime)obj;
        // Names are compared ignoring case. Times and tries take no part, so a list lookup finds a
        // wrapper by setter name alone.
        return setter.getName().equalsIgnoreCase(other.setter.getName());
    }

    @Override
    public String toString() {
        return new StringBuilder(256)
               .append("[setter=")
               .append(setter)
               .append(", installTime=")
               .append(installTime)
               .append("]").toString();
    }

    /**
     * @param themeServerLastRestartTime the last restart time to compare with.
     * @return true if the stored restart time is unset or differs from the given one,
     *                      and fewer than 5 tries were made
     */
    public boolean checkIfThemeSetterNeedsRestart(long themeServerLastRestartTime){
        // Example: lastRestartTime=-1 and 2 tries gives true. A stored time equal to the given one
        // gives false. With 5 or more tries the result is always false.
        return (lastRestartTime < 0 || lastRestartTime != themeServerLastRestartTime) && numberOFtries < 5;
    }

    public void restartThemeSetterWithTime(ThemeManager themeManager, long themeServerLastRestartTime){
        Logger.d(TAG, "buildTheme() - ZERO the setterBackup");
        // Only the restart time is recorded. A later check with the same time returns false until
        // the server time changes.
        lastRestartTime = themeServerLastRestartTime;
    }

    /**
     * Whether THREE_HOURS has been passed, from last retry
     * @param currentTime the current time
     * @param lastRetryTime the time of the last retry
     * @return true if more than THREE_HOURS passed since the last retry
     */
    public static boolean didRetryPeriodPass(long currentTime,long lastRetryTime){
        // The comparison is strict. With lastRetryTime=0, currentTime=10800000 gives false and
        // 10800001 gives true.
        return (currentTime > (lastRetryTime + THREE_HOURS));
    }

}
