/*
 * Tracks how much of the CPU time counted in /proc/stat has gone to this app's process, keeping
 * the figures in default SharedPreferences so they survive process restarts. startWatching
 * schedules updateStatistics on a shared executor, and each run stores the latest summed system
 * ticks and this process's ticks. onProcessRestart should be called once in a new process, before
 * the first update overwrites the stored process ticks, and it folds the last process total into a
 * running sum for earlier processes. getCpuUsage reads the three stored values and turns them into
 * a percentage.
 */
package com.evririo.lockscreen.customization;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CpuUsageMonitor {

    private static final String TAG = CpuUsageMonitor.class.getSimpleName();

    private final static String KEY_PREVIOUS_PROCESSES_CPU_TIME = "previous_processes_cpu_time";
    private final static String KEY_CURRENT_SYS_CPU_TIME = "current_sys_cpu_time";
    private final static String KEY_CURRENT_PROCESS_CPU_TIME = "current_process_cpu_time";

    /**
     * Lazily created by getInstance. The constructor is also public, so separate instances can
     * exist, and they all share the same preference keys.
     */
    private static CpuUsageMonitor instance = null;

    private SharedPreferences mPreferences;

    private ScheduledFuture<?> pollingTask;

    private final String procStatPath;

    public CpuUsageMonitor(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Built once because the pid does not change for the life of the process; it points at
        // this process's own stat line.
        procStatPath = String.format("/proc/%d/stat", android.os.Process.myPid());
    }

    public void stopWatching() {
        // cancel(false) does not interrupt, so an update already in progress finishes and stores
        // its values.
        if (pollingTask != null && !pollingTask.isCancelled()) {
            pollingTask.cancel(false);
            pollingTask = null;
        }
    }

    public void startWatching() {
        // Cancels any earlier schedule first, so repeated calls do not leave two polling tasks
        // from this instance running.
        stopWatching();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                updateStatistics();
            }
        };

        // The first run has no delay. After that, 15 minutes pass between the end of one update
        // and the start of the next, so a slow read pushes later samples back instead of
        // overlapping them.
        pollingTask = ExecutorsController.INSTANCE.SCHEDULED_EXECUTOR.scheduleWithFixedDelay(
                task,
                0,
                15,
                TimeUnit.MINUTES);
    }

    public static CpuUsageMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new CpuUsageMonitor(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Zeroes all three stored counters. Until the next update, getCpuUsage divides 0 by 0 in float
     * arithmetic and returns NaN.
     */
    public void resetStatistics() {
        mPreferences.edit()
                .putLong(KEY_PREVIOUS_PROCESSES_CPU_TIME, 0)
                .putLong(KEY_CURRENT_SYS_CPU_TIME, 0)
                .putLong(KEY_CURRENT_PROCESS_CPU_TIME, 0)
                .apply();
    }

    /**
     * Adds the last stored process ticks to the earlier-process total. Example: previous 150 and
     * current 50 give a new previous of 200. Calling it twice without an update in between adds
     * the same 50 again.
     */
    public void onProcessRestart() {
        long currentProcessTime = mPreferences.getLong(KEY_CURRENT_PROCESS_CPU_TIME, 0);
        long previousProcessesTime = mPreferences.getLong(KEY_PREVIOUS_PROCESSES_CPU_TIME, 0);

        mPreferences.edit()
                .putLong(KEY_PREVIOUS_PROCESSES_CPU_TIME, currentProcessTime + previousProcessesTime)
                .apply();

        Logger.debug(TAG, "onProcessRestart()");
    }

    private void updateStatistics() {
        // Token 0 of the first /proc/stat line is the label, so positions 1 to 8 are the tick
        // columns. Position 4 is left out of the sum.
        long sysTicks = readCpuTicks("/proc/stat", 1, 2, 3, 5, 6, 7, 8);
        // Zero-based token positions 13 and 14 of this process's stat line are summed.
        long processTicks = readCpuTicks(procStatPath, 13, 14);

        // Both stored values are overwritten, not added to, so they always hold the latest
        // absolute tick counts.
        mPreferences.edit()
                .putLong(KEY_CURRENT_SYS_CPU_TIME, sysTicks)
                .putLong(KEY_CURRENT_PROCESS_CPU_TIME, processTicks)
                .apply();

        Logger.debug(TAG, "updateStatistics()");
    }

    public float getCpuUsage() {
        long sysCPU = mPreferences.getLong(KEY_CURRENT_SYS_CPU_TIME, 0);
        long processesCPU = mPreferences.getLong(KEY_CURRENT_PROCESS_CPU_TIME, 0);
        long previousProcessesCPU = mPreferences.getLong(KEY_PREVIOUS_PROCESSES_CPU_TIME, 0);

        // Example: process 50, previous 150 and system 4000 give 200 / 4000 * 100 = 5.0. With
        // system 0, the float division gives NaN or Infinity instead of throwing.
        float result = ((float) (processesCPU + previousProcessesCPU)) / sysCPU * 100;

        Logger.debugFormat(TAG, "getCPUUsage:%.2f%%", result);

        return result;
    }

    /**
     * Sums the space-separated tokens on the first line of path whose zero-based positions appear
     * in indexes. The indexes must be ascending, because only the next wanted position is
     * compared. Example: "cpu 10 20 30 40 50" with indexes 1, 2, 4 returns 10 + 20 + 50 = 80. An
     * IOException leaves 0, or the partial sum reached so far.
     */
    private static long readCpuTicks(String path, int... indexes) {
        long sum = 0;

        try {
            Reader reader = new BufferedReader(new FileReader(path), 500);
            boolean stop = false;
            int position = 0;
            int number = -1;
            char ch;

            StringBuilder digits = new StringBuilder(20);
            char[] buffer = new char[1];

            // The loop stops once every wanted index is consumed, at the end of the first line, or
            // at end of file. A token that ends only at end of file is never added.
            while (position < indexes.length &&
                    !stop &&
                    reader.read(buffer, 0, 1) != -1) {
                ch = buffer[0];

                switch (ch) {
                    case '\n':
                    case '\r':
                        // There is no break here: a line end falls through to the space case, so
                        // the last token on the line is still flushed.
                        stop = true;
                    case ' ':
                        if (digits.length() > 0) {
                            if (number == indexes[position]) {
                                sum += Long.parseLong(digits.toString());
                                position++;
                            }

                            digits.setLength(0);
                        }
                        break;
                    default:
                        // A new token starts at its first non-separator character, so runs of
                        // spaces do not shift positions. Because number starts at -1, the first
                        // token gets position 0.
                        if (digits.length() == 0) {
                            number++;
                        }

                        digits.append(ch);
                        break;
                }
            }

            reader.close();
        } catch (IOException e) {
            Logger.e(TAG, "Failed to read CPU stat", e);
        }

        return sum;
    }
}
