package com.evririo.lockscreen.statistics;

public class TimeUtils {
    /**
     * Checks whether more than one second has passed since the given time
     * @param timeStorage - the time in milliseconds used to compare
     * @return true if the current time is more than one second later than the given time
     */
    public static boolean isOlderThanOneSecond(long timeStorage){
        final long oneSecond = 1000;
        long currentTime = System.currentTimeMillis();

        // The comparison is strict: exactly 1000 ms later gives false, while 1001 ms gives true.
        return currentTime > timeStorage + oneSecond;
    }
}
