/*
 * Schedules the main and reporting sync passes and runs them inside an IntentService. Every public
 * entry point funnels into scheduleSync, which either starts the service now or sets a single
 * elapsed-realtime alarm. onStart, on the main thread, decides which workers are due, marks them
 * busy and tags the intent. onHandleIntent then runs the tagged workers on the service's worker
 * thread and schedules the next alarm from both workers' next times. Timing and enable state live
 * in one SharedPreferences file shared with both workers.
 */
package com.evririo.magazinesdk.synchronization;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.evririo.magazinesdk.Magazine;
import com.evririo.magazinesdk.MagazineResources;
import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.notifications.NotificationsService;
import com.evririo.magazinesdk.storage.DeviceInfo;
import com.evririo.magazinesdk.utils.Logger;

public class SyncService extends IntentService {
  private static final String PREF_NAME = "com.evririo.magazinesdk.SYNCHRONIZATION";

  private static final String ACTION_SYNC =
      "com.evririo.magazinesdk.action.SYNC";

  private static final String CUSTOMIZATION_SYNC_ENABLED =
      "customization_sync_enabled";

  private MainSyncWorker mainSyncWorker;
  private ReportingSyncWorker reportingSyncWorker;

  public SyncService() {
    super("SyncService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Built here on the main thread, so the workers' handlers deliver results there.
    mainSyncWorker = new MainSyncWorker(getApplicationContext());
    reportingSyncWorker = new ReportingSyncWorker(getApplicationContext());
  }

  static SharedPreferences getSyncPreferences(Context context) {
    return context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
  }


  /**
   * Uses the wall-clock success stamps, which survive reboots. A sync is requested if either pass
   * never succeeded, either stamp is older than its interval, or the caller forces the main pass.
   * With a 60-minute interval, a success 61 minutes ago triggers it.
   */
  public static void syncIfStale(Context context, String publisherId, String magazineId, boolean updateLastRequest) {
    Logger.debug("MzSdk:Sync", "Handled handleSDKInit " + publisherId + ":" + magazineId + ", version: " + Magazine.getVersion());
    SharedPreferences prefs = getSyncPreferences(context);
    Environment env = Environment.load(context);

    long lastSyncTime = prefs.getLong("last_syccessfull_sync_utc", -1);
    long syncTTL = (long) env.envRefreshInterval * 60 * 1000L;
    long lastReportingSyncTime = prefs.getLong("last_syccessfull_reporting_sync_utc", -1);
    long reportingSyncTTL = (long) env.reportingInterval * 60 * 1000L;
    if (lastSyncTime < 0 || System.currentTimeMillis() > lastSyncTime + syncTTL
        || lastReportingSyncTime < 0 || System.currentTimeMillis() > lastReportingSyncTime + reportingSyncTTL
        || updateLastRequest) {
      // Scheduled for now, so scheduleSync starts the service directly; onStart still runs only
      // the workers that are due or forced.
      scheduleSync(context, SystemClock.elapsedRealtime(), ACTION_SYNC, updateLastRequest, false);
    }
  }

  public static void handleBootComplete(Context context) {
    SharedPreferences syncPreferences = getSyncPreferences(context);
    // remove all information from SystemClock as reboot was performed.
    SharedPreferences.Editor edit = syncPreferences.edit();
    // elapsedRealtime restarts at boot, so stamps on that clock no longer mean anything. Retry
    // intervals are reset too; the UTC stamps are kept.
    edit.remove("last_performed_sync_since_boot")
        .remove("last_performed_reporting_sync_since_boot")
        .remove("last_syccessfull_sync_since_boot")
        .remove("last_syccessfull_reporting_sync_since_boot")
        .remove("sync_retry_interval")
        .remove("reporting_sync_retry_interval")
        .apply();
    if (!isSyncEnabled(context)) {
      Logger.debug("MzSdk:Sync", "Skipping handling boot complete - sync is disabled");
      return;
    }

    Logger.debug("MzSdk:Sync", "Handled boot complete");
    // The first pass after boot is deferred by 5 minutes (300000 ms).
    scheduleSync(context, SystemClock.elapsedRealtime() + 300000L, ACTION_SYNC, false, false);
  }

  public static void handleConnectionEstablished(Context context) {
    // The receiver acts once: it is disabled here, and only a later no-internet failure enables it
    // again.
    setConnectivityReceiverEnabled(context, false);
    Logger.debug("MzSdk:Sync", "Connection established - scheduling action: " + ACTION_SYNC);
    scheduleSync(context, SystemClock.elapsedRealtime(), ACTION_SYNC, false, false);
  }

  public static boolean hasSyncedBefore(Context context) {
    return MainSyncWorker.hasSuccessfulSync(context);
  }

  /**
   * The request is queued before scheduling so the forced pass answers it. If a main pass is
   * already busy, onStart will not start another, and the running pass answers the request.
   */
  public static void syncWithCallback(Context context, SyncRequest syncRequest) {
    MainSyncWorker.addCallback(syncRequest);
    scheduleSync(context, SystemClock.elapsedRealtime(), ACTION_SYNC, true, false);
  }

  public static boolean isMainSyncBusy() {
    return MainSyncWorker.isBusy();
  }

  /**
   * Queues without scheduling; the next main pass to finish answers the request.
   */
  public static void addSyncCallback(SyncRequest syncRequest) {
    MainSyncWorker.addCallback(syncRequest);
  }

  @Override
  public void onStart(Intent intent, int startId) {
    // A null intent or any other action is only logged and never queued, so onHandleIntent does
    // not see it.
    if (intent != null && ACTION_SYNC.equals(intent.getAction())) {
      final long mainSyncNextTime = MainSyncWorker.getNextSyncTime(SyncService.this);
      final long reportingSyncNextTime = ReportingSyncWorker.getNextSyncTime(SyncService.this);

      boolean forceMainSync = intent.getBooleanExtra("com.evririo.magazinesdk.extra.EXTRA_FORCE_MAIN_SYNC", false);
      long currentTime = SystemClock.elapsedRealtime();
      // Busy is set here, before the intent is queued, so a second intent arriving while a pass is
      // pending or running does not select the same worker again.
      if ((currentTime >= mainSyncNextTime || forceMainSync) && !MainSyncWorker.isBusy()) {
        intent.putExtra("com.evririo.magazinesdk.extra.MAIN_SYNC", true);
        MainSyncWorker.setBusy();
        Logger.debug("MzSdk:Sync", "MainSyncWorker: marked as busy");
      }

      boolean forceReportingSync = intent.getBooleanExtra("com.evririo.magazinesdk.extra.EXTRA_FORCE_REPORTING_SYNC", false);
      if ((currentTime >= reportingSyncNextTime || forceReportingSync) && !ReportingSyncWorker.isBusy()) {
        intent.putExtra("com.evririo.magazinesdk.extra.REPORTING_SYNC", true);
        ReportingSyncWorker.setBusy();
        Logger.debug("MzSdk:Sync", "ReportingSyncWorker: marked as busy");
      }

      // This call is what queues the intent for onHandleIntent, so the extras must be added before
      // it.
      super.onStart(intent, startId);
      NotificationsService.startService(getApplicationContext());
      Logger.debug("MzSdk:Sync", "Service available to perform some work, start the Sync, action: " + intent.getAction());
    } else {
      Logger.info("MzSdk:Sync", "Intent is empty or action is invalid");
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    DeviceInfo deviceInfo = DeviceInfo.getInstance(this);
    SharedPreferences prefs = deviceInfo.getAccessPrefs();
    String oldAidKey = prefs.getString("old_aid_key", "");
    String currentAid = deviceInfo.getAdvertisingId();
    boolean isAidChanged = false;
    // A changed advertising ID clears suid and forces the main pass, even when onStart did not
    // select it.
    if (!oldAidKey.equals(currentAid)) {
      isAidChanged = true;
      prefs.edit().putString("old_aid_key", currentAid).apply();
    }

    if (isAidChanged) {
      Environment environment = Environment.load(this);
      environment.suid = "";
      environment.save(this);
      Logger.debug("MzSdk:Sync", "Aid changed - force sync with customization will be triggered");
    }

    if ((intent.hasExtra("com.evririo.magazinesdk.extra.MAIN_SYNC") && intent.getBooleanExtra("com.evririo.magazinesdk.extra.MAIN_SYNC", false))
        || isAidChanged) {
      mainSyncWorker.doSync();
    }

    if (intent.hasExtra("com.evririo.magazinesdk.extra.REPORTING_SYNC") && intent.getBooleanExtra("com.evririo.magazinesdk.extra.REPORTING_SYNC", false)) {
      reportingSyncWorker.doSync();
    }

    // After every handled intent, the next alarm is set for the earlier of the two next times; if
    // that time has passed, scheduleSync starts the service at once.
    scheduleSync(this, Math.min(MainSyncWorker.getNextSyncTime(this), ReportingSyncWorker.getNextSyncTime(this)), ACTION_SYNC, false, false);
  }

  static void waitForConnectivityIfEnabled(Context context) {
    if (!isSyncEnabled(context)) {
      Logger.debug("MzSdk:Sync", "Skipping waiting for connectivity - sync is disabled");
      return;
    }
    // Only reached while sync is enabled; handleConnectionEstablished turns the receiver off
    // again.
    setConnectivityReceiverEnabled(context, true);
  }

  private static void setConnectivityReceiverEnabled(Context context, boolean enabled) {
    Logger.info("MzSdk:Sync", "waitForConnectivity " + (enabled?"started":"stopped"));
    ComponentName component = new ComponentName(context, ConnectivityReciever.class);
    int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                         : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    PackageManager pm = context.getPackageManager();
    // Skips the PackageManager write when the component already has the wanted state.
    if (pm.getComponentEnabledSetting(component) != newState) {
      pm.setComponentEnabledSetting(component, newState, PackageManager.DONT_KILL_APP);
      }
  }

  public static boolean isServerSyncEnabled(Context context) {
    SharedPreferences sharedPreferences = getSyncPreferences(context);
    // Falls back to the resource default until the server has stored a value.
    return sharedPreferences.getBoolean(CUSTOMIZATION_SYNC_ENABLED,
        context.getResources().getBoolean(MagazineResources.BoolRes.mz_sdk_synchronization_enabled_def_value));
  }

  public static boolean isSyncEnabled(Context context) {
    // True while the server enables sync, or while post-disable attempts remain (counter below
    // 50).
    return isServerSyncEnabled(context) || isResetSyncScheduled(context);
  }

  // A counter below 50 means syncs after disabling are still pending.
  private static boolean isResetSyncScheduled(Context context) {
    return getSyncPreferences(context).getInt("customization_number_of_retries_after_disabled", 50) < 50;
  }

  /**
   * Synchronized so concurrent toggles read and write the flag in turn; nothing happens unless the
   * state actually changes.
   */
  public static synchronized void setServerSyncEnabled(Context context, boolean enabled) {
    boolean currentServerState = isServerSyncEnabled(context);
    if (currentServerState != enabled) {

      Logger.debug("MzSdk:Sync", "Set server sync enabled: " + enabled);
      SharedPreferences.Editor editor = getSyncPreferences(context).edit();
      editor.putBoolean(CUSTOMIZATION_SYNC_ENABLED, enabled);
      editor.apply();

      if (enabled) {
        long mainSyncNextTime = MainSyncWorker.getNextSyncTime(context);
        long reportingSyncNextTime = ReportingSyncWorker.getNextSyncTime(context);
        // Resetting to 50 stops any leftover post-disable attempts from counting.
        editor.putInt("customization_number_of_retries_after_disabled", 50);
        editor.apply();
        scheduleSync(context, Math.min(mainSyncNextTime, reportingSyncNextTime), ACTION_SYNC, false, false);
      } else {

        // On disable, backoff is cleared and the counter set to 0. That keeps isSyncEnabled true,
        // so the forced reporting pass below and up to 50 reporting attempts can still run.
        editor.remove("sync_retry_interval");
        editor.remove("reporting_sync_retry_interval");
        editor.putInt("customization_number_of_retries_after_disabled", 0);
        Logger.debug("MzSdk:Sync", "Last server sync after disable initiated, with 50 retries");
        editor.apply();
        // forceReportingSync makes onStart run the reporting pass regardless of its next time.
        scheduleSync(context, SystemClock.elapsedRealtime(), ACTION_SYNC, false, true);
      }
    }
  }

  /**
   * Every scheduling path goes through here, and it does nothing once sync is disabled with no
   * post-disable attempts pending.
   */
  private static void scheduleSync(Context context, long triggerTime, String action, boolean updateLastRequest, boolean forceReportingSync) {
    if (!isSyncEnabled(context)) {
      Logger.debug("MzSdk:Sync", "Skipping scheduling sync for action: " + action + " - sync is disabled");
      return;
    }
    Logger.debug("MzSdk:Sync", "Next Sync for action " + action + " scheduled in " + (triggerTime - SystemClock.elapsedRealtime()));
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent syncIntent = new Intent(context, SyncService.class).setAction(action);
    syncIntent.putExtra("com.evririo.magazinesdk.extra.EXTRA_FORCE_MAIN_SYNC", updateLastRequest);
    syncIntent.putExtra("com.evririo.magazinesdk.extra.EXTRA_FORCE_REPORTING_SYNC", forceReportingSync);
    // Request code 0 with the same component and action matches one PendingIntent for every call,
    // since extras are ignored in matching. FLAG_UPDATE_CURRENT refreshes its extras and cancel
    // drops any earlier alarm, so only the latest schedule stays armed.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    alarmManager.cancel(pendingIntent);
    // A due time starts the service directly. Later times use an elapsed-realtime wakeup alarm, on
    // the same clock that getNextSyncTime uses.
    if (triggerTime <= SystemClock.elapsedRealtime()) {
      context.startService(syncIntent);
    } else {
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
    }
  }

}
