/*
 * Runs one main synchronization pass and hands its outcome back through a Handler bound to the
 * thread that built the worker. doSync checks connectivity and runs SyncTask. It then records
 * either success timestamps or a growing retry interval in the shared SYNCHRONIZATION preferences.
 * handleMessage drains the static callback queue and clears the static busy flag. The scheduler
 * sets that flag before a pass is queued and only this class clears it, so all instances share one
 * pass at a time. getNextSyncTime turns the stored attempt time and retry interval into the next
 * alarm time.
 */
package com.evririo.magazinesdk.synchronization;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.notifications.NotificationsService;
import com.evririo.magazinesdk.task.BackgroundTask;
import com.evririo.magazinesdk.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class MainSyncWorker implements Handler.Callback {

  private Context context;
  /**
   * Created in the constructor with no Looper argument, so it posts to the constructing thread's
   * looper. SyncService builds workers in onCreate, which runs on the main thread, so results are
   * handled there rather than on the service's worker thread.
   */
  private Handler handler;

  /**
   * Static, so requests registered before or during a pass are answered by whichever pass finishes
   * next. It is guarded by synchronizing on the list itself.
   */
  private static List<SyncRequest> callbacks = new ArrayList<>();
  /**
   * True from the moment SyncService.onStart selects a main pass until handleMessage processes
   * that pass's result.
   */
  private static AtomicBoolean busy = new AtomicBoolean(false);

  public MainSyncWorker(Context context) {
    this.context = context;
    this.handler =new Handler(this);

  }

  /**
   * Success and both caught failure paths all fall through to the attempt stamp and the result
   * message, which is what releases busy.
   */
  public void doSync() {
    Logger.debug("MzSdk:Sync", "MainSyncWorker: Sync started");
    boolean taskStatus = false;
    Exception ex = null;
    SharedPreferences prefs = context.getSharedPreferences("com.evririo.magazinesdk.SYNCHRONIZATION", Context.MODE_PRIVATE);
    try {
      if (!NetworkChecker.forContext(context).isConnected()) {
        Logger.debug("MzSdk:Sync", "MainSyncWorker: No internet connection, task is not even started");
        // Missing connectivity is kept apart from other failures: it arms the connectivity
        // receiver instead of lengthening the retry interval.
        throw new NoInternetException("MainSyncWorker: No internet connection.");
      }
      SyncTask task = new SyncTask(context);
      task.executeSync();

      if (task.state == BackgroundTask.TaskState.FAILED) {
        // A failed task is re-checked against connectivity, so a drop during the run counts as
        // no-internet rather than as an unexpected error.
        if (NetworkChecker.forContext(context).isConnected()) {
          Logger.debug("MzSdk:Sync", "MainSyncWorker: Task was failed because of unexpected problem");
          throw task.exception;
        } else {
          Logger.debug("MzSdk:Sync", "MainSyncWorker: Task was failed because connection was lost");
          throw new NoInternetException("No internet connection.");
        }
      }
      // Success removes the retry interval, so getNextSyncTime falls back to the full refresh
      // interval. The UTC stamp is what hasSuccessfulSync and SyncService.syncIfStale read.
      prefs.edit().remove("sync_retry_interval")
          .putLong("last_syccessfull_sync_utc", System.currentTimeMillis())
          .putLong("last_syccessfull_sync_since_boot", SystemClock.elapsedRealtime())
          .apply();
      taskStatus = true;
      Logger.debug("MzSdk:Sync", "MainSyncWorker: Sync was successful");
    } catch (NoInternetException ex1) {
      SyncService.waitForConnectivityIfEnabled(context);
      ex = ex1;
    } catch (Exception ex1) {
      ex = ex1;
      Environment environment = Environment.load(context);
      // Backoff multiplies the interval by 5 on each unexpected failure, capped at
      // envRefreshInterval minutes. With a 60-minute refresh interval, the default 5 min becomes
      // 25 min, then 125 min is capped to 60.
      long maxRetryInterval = (long) environment.envRefreshInterval * 60 * 1000L;
      long currentRetryInterval = prefs.getLong("sync_retry_interval", 5 * 60 * 1000L);
      long newRetryInterval = Math.min(currentRetryInterval * 5, maxRetryInterval);
      prefs.edit()
          .putLong("sync_retry_interval", newRetryInterval)
          .apply();
    }
    // Recorded after either outcome; getNextSyncTime measures the next slot from this value.
    prefs.edit()
        .putLong("last_performed_sync_since_boot", SystemClock.elapsedRealtime())
        .apply();

    // what 1 signals success with a null payload; what 2 carries the exception passed on to every
    // queued request.
    handler.obtainMessage(
        taskStatus ? 1 : 2,
        ex).sendToTarget();
  }

  @Override
  public final boolean handleMessage(final Message message) {
    switch (message.what) {
      case 1:
        /* SYNCHRONIZATION SUCCEEDED */
        notifyCallbacks(true, null);
        // Callbacks are answered before busy is cleared, so a request added from inside a callback
        // waits for a later pass.
        busy.set(false);
        NotificationsService.refreshShortcutState(context);
        Logger.debug("MzSdk:Sync", "MainSyncWorker: marked as not busy");
        return true;
      case 2:
        /* SYNCHRONIZATION FAILED */
        notifyCallbacks(false, (Exception) message.obj);
        busy.set(false);
        Logger.debug("MzSdk:Sync", "MainSyncWorker: marked as not busy");
        return true;
      default:
        return false;
    }
  }

  /**
   * Drains the queue: each registered request gets exactly one call and is removed, so it must be
   * added again to hear about a later pass. While this holds the lock, addCallback from another
   * thread waits until every callback has returned.
   */
  private static void notifyCallbacks(boolean result, Exception ex) {
    synchronized (callbacks) {
      for (Iterator<SyncRequest> it = callbacks.iterator(); it.hasNext();) {
        SyncRequest request = it.next();
        if (result) {
          Logger.debug("MzSdk:Sync", "MainSyncWorker: Invoked " + request.getClass().getSimpleName() + " callback with success.");
          request.onSuccess();
        } else {
          Logger.debug("MzSdk:Sync", "MainSyncWorker: Invoked " + request.getClass().getSimpleName() + " callback with fail. " + ex.toString());
          request.notifyFailure(ex);
        }
        it.remove();
      }
    }
  }

  public static void addCallback(SyncRequest callback) {
    synchronized (callbacks) {
      callbacks.add(callback);
    }
  }

  static void setBusy() {
    busy.set(true);
  }

  public static boolean isBusy() {
    return busy.get();
  }

  /**
   * The result is on the elapsedRealtime clock. With no recorded attempt, or one ahead of the clock
   * (made before a reboot), it is now. Otherwise it is the last attempt plus the smaller of the
   * interval and the retry interval, e.g. 60 and 25 min give 25 min.
   */
  static long getNextSyncTime(Context context) {
    SharedPreferences syncPreferences = SyncService.getSyncPreferences(context);
    Environment environment = Environment.load(context);
    long syncTTL = (long) environment.envRefreshInterval * 60 * 1000L;
    // the retry interval is stored in milliseconds
    long retryInterval = syncPreferences.getLong("sync_retry_interval", syncTTL);
    long lastSyncTime = syncPreferences.getLong("last_performed_sync_since_boot", -1);
    long now = SystemClock.elapsedRealtime();
    return (lastSyncTime > 0 && lastSyncTime <= now) ? (lastSyncTime + Math.min(syncTTL, retryInterval)) : now;
  }


  /**
   * Only a successful pass writes this UTC key, and handleBootComplete does not remove it, so the
   * result survives reboots.
   */
  static boolean hasSuccessfulSync(Context context) {
    SharedPreferences syncPreferences = SyncService.getSyncPreferences(context);
    long lastSyncTime = syncPreferences.getLong("last_syccessfull_sync_utc", -1);
    Logger.debug("MzSdk:Sync", "MainSync last successful sync time : " + lastSyncTime);
    return lastSyncTime > 0;
  }

}
