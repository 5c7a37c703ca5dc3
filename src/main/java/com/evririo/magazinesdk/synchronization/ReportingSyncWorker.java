/*
 * Runs one reporting pass through ReportSendTask. It mirrors the main worker but keeps its own
 * preference keys, backoff cap and busy flag. doSync records success or a growing retry interval,
 * stamps the attempt time and advances the post-disable counter. It then posts a message that
 * clears busy on the handler's thread. Unlike the main worker, it has no callbacks and posts the
 * same message whatever the outcome. SyncService.isResetSyncScheduled reads the counter it
 * maintains to keep sync alive after the server disables it.
 */
package com.evririo.magazinesdk.synchronization;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.reporting.ReportSendTask;
import com.evririo.magazinesdk.task.BackgroundTask;
import com.evririo.magazinesdk.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

final class ReportingSyncWorker implements Handler.Callback {
  private Context context;
  private Handler handler;
  /**
   * Static and shared across instances. SyncService.onStart sets it before queuing a pass, and
   * handleMessage clears it.
   */
  private static AtomicBoolean busy = new AtomicBoolean(false);

  public ReportingSyncWorker(Context context) {
    this.context = context;
    this.handler =new Handler(this);

  }

  public void doSync() {
    Logger.debug("MzSdk:Sync", "ReportingSyncWorker: Sync started");
    SharedPreferences prefs = context.getSharedPreferences("com.evririo.magazinesdk.SYNCHRONIZATION", Context.MODE_PRIVATE);
    try {
      if (!NetworkChecker.forContext(context).isConnected()) {
        Logger.debug("MzSdk:Sync", "ReportingSyncWorker: No internet connection, task is not even started");
        throw new NoInternetException("ReportingSyncWorker: No internet connection.");
      }
      ReportSendTask task = new ReportSendTask(context);
      task.executeSync();

      if (task.state == BackgroundTask.TaskState.FAILED) {
        if (NetworkChecker.forContext(context).isConnected()) {
          Logger.debug("MzSdk:Sync", "ReportingSyncWorker: Task was failed because of unexpected problem");
          throw task.exception;
        } else {
          Logger.debug("MzSdk:Sync", "ReportingSyncWorker: Task was failed because connection was lost");
          throw new NoInternetException("ReportingSyncWorker: No internet connection.");
        }
      }
      // Success also resets the post-disable counter to 50, which ends any pending post-disable
      // attempts.
      prefs.edit().remove("reporting_sync_retry_interval")
          .putLong("last_syccessfull_reporting_sync_utc", System.currentTimeMillis())
          .putLong("last_syccessfull_reporting_sync_since_boot", SystemClock.elapsedRealtime())
          .putInt("customization_number_of_retries_after_disabled", 50)
          .apply();
      Logger.debug("MzSdk:Sync", "ReportingSyncWorker: Sync was successful");
    } catch (NoInternetException ex1) {
      // No-internet failures leave the retry interval unchanged and only arm the connectivity
      // receiver.
      SyncService.waitForConnectivityIfEnabled(context);
    } catch (Exception ex1) {
      Environment environment = Environment.load(context);
      // Capped at reportingInterval minutes. With 30 minutes, the interval grows 5 → 25 → 30 (125
      // capped).
      long maxRetryInterval = (long) environment.reportingInterval * 60 * 1000L;
      long currentRetryInterval = prefs.getLong("reporting_sync_retry_interval", 5 * 60 * 1000L);
      long newRetryInterval = Math.min(currentRetryInterval * 5, maxRetryInterval);
      prefs.edit()
          .putLong("reporting_sync_retry_interval", newRetryInterval)
          .apply();
    }

    prefs.edit()
        .putLong("last_performed_reporting_sync_since_boot", SystemClock.elapsedRealtime())
        .apply();

    // Counts attempts after a disable. setServerSyncEnabled(false) sets it to 0 and each attempt
    // here adds 1. At 50, isResetSyncScheduled stops keeping sync enabled. A successful pass has
    // already set 50 above, so this step is skipped.
    int numberOfDisabledRetries = prefs.getInt("customization_number_of_retries_after_disabled", 50);
    if (numberOfDisabledRetries < 50) {
      Logger.debug("MzSdk:Sync", "Reporting sync after disable, retry number: " + numberOfDisabledRetries);
      prefs.edit().putInt("customization_number_of_retries_after_disabled", numberOfDisabledRetries+1).apply();
    }

    // Posted after every caught outcome, so busy is released whether the pass succeeded or failed.
    handler.obtainMessage(1).sendToTarget();
  }

  @Override
  public final boolean handleMessage(final Message message) {
    if (message.what == 1) {
      busy.set(false);
      Logger.debug("MzSdk:Sync", "ReportingSyncWorker: marked as not busy");
      return true;
    }
    return false;
  }

  static void setBusy() {
    busy.set(true);
  }

  public static boolean isBusy() {
    return busy.get();
  }

  /**
   * Same rule as the main worker's getNextSyncTime, but on the reporting keys and
   * reportingInterval. Example: last attempt at 1,000,000 ms, a 30-minute interval and a 25-minute
   * retry give 1,000,000 + 1,500,000 = 2,500,000.
   */
  static long getNextSyncTime(Context context) {
    SharedPreferences reportingSyncPreferences = SyncService.getSyncPreferences(context);
    Environment environment = Environment.load(context);
    long syncTTL = (long) environment.reportingInterval * 60 * 1000L;
    // the retry interval is stored in milliseconds
    long retryInterval = reportingSyncPreferences.getLong("reporting_sync_retry_interval", syncTTL);
    long lastSyncTime = reportingSyncPreferences.getLong("last_performed_reporting_sync_since_boot", -1);
    long now = SystemClock.elapsedRealtime();
    return (lastSyncTime > 0 && lastSyncTime <= now) ? (lastSyncTime + Math.min(syncTTL, retryInterval)) : now;
  }
}
