/*
 * Reacts to boot, screen on/off, user-present and smart-cover broadcasts by deciding whether to
 * show, close or defer the locker activity. onReceive first filters out disabled or superseded
 * cases and lazily fetches the TelephonyManager that the call-state checks in the handlers depend
 * on. Then it dispatches by action. Static flags coordinate work across receiver instances:
 * bootInProgress spans the boot path until initLocker runs, and sequenceRunning allows only one
 * background thread that waits for provisioning. The smart-cover state lives in app preferences,
 * so it persists between broadcasts.
 */
package com.evririo.lockscreen;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.component.Preferences;
import com.evririo.lockscreen.customization.CpuUsageMonitor;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.security.SecurityUtils;
import com.evririo.lockscreen.security.auth.FingerprintAuthenticator;
import com.evririo.lockscreen.simstate.SimStateChecker;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.ReadinessNotifier;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenBroadCastReciever extends BroadcastReceiver {

    private final static String TAG = ScreenBroadCastReciever.class
            .getSimpleName();


    /**
     * Starts true and is handed out exactly once through consumeInitialFlag.
     */
    private static AtomicBoolean initialFlag = new AtomicBoolean(true);

    /**
     * True means no unlock-sequence thread is alive; runUnlockSequence claims it by flipping it to
     * false, and the thread restores it when it ends.
     */
    private static final AtomicBoolean sequenceRunning = new AtomicBoolean(true);

    /**
     * Lazily filled by initTelephonyManager; the screen and cover handlers read it without a null
     * check, so they rely on onReceive having set it first.
     */
    private TelephonyManager telephonyManager = null;

    /**
     * Screen-off broadcasts whose "sleep_reason" extra equals one of these values are ignored; see
     * getSleepReason.
     */
    private static final int[] sleepReasons = { 6, 7 };

    /**
     * Set when boot handling starts and cleared at the end of initLocker. While set, screen-off
     * events and repeated boot broadcasts are ignored, including during the SIM wait.
     */
    private static boolean bootInProgress = false;

    /**
     * Wall-clock time at which initLocker last ran; stays 0 until then.
     */
    private static long startTime;

    /**
     * Context captured by initLocker for lockerEnabledListener, which has no context of its own.
     */
    private Context mContext;

    /**
     * Guard order matters: the checks for a null action, a disabled lockscreen and a running
     * companion apk all return before the call-state listener is started, so ignored broadcasts
     * have no side effects.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.d(TAG, "onReceive " + intent.getAction());
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (isLockscreenDisabled(context)) { //lockscreen is disabled
            return;
        }

        if (isOtherApkRunning()) {
            return;
        }

        initTelephonyManager(context.getApplicationContext());
        CallStateListener.getInstance(context.getApplicationContext()).startListening(telephonyManager);

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                onBootCompleted(context);
        } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT") /* LG. */) {
                // For this cover broadcast a state of 1 means closed; a missing extra defaults to
                // 0, which means open.
                int state = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                onSmartCoverChanged(state == 1, context);
        } else if (action.equals("android.intent.action.HALL_STATE")) {
            // Here the polarity is reversed: state 0 means closed, and a missing extra defaults to
            // 1, which means open.
            int state = intent.getIntExtra("state", 1);
            onSmartCoverChanged(state == 0, context);
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff(context, intent);
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                onScreenOn(context);
        } else  if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Unlocking through the system keyguard closes the locker if required, re-enables
                // the locker preference and retries any pending intention.
                closeLockerOnScreenOn(context);
            setLockerEnabled(true);
                AppUtils.tryResendIntention(context);
        }
    }

    /**
     * Returns true only when a stored package name is non-empty and a process with that name is
     * running; broadcasts are then left to that package.
     */
    private boolean isOtherApkRunning() {
        final String runningApkPackage = Application.getInstance().getComponentProvider().stringPreferences.runningApkPackage.get();
        if (!TextUtils.isEmpty(runningApkPackage) && AppUtils.isProcessRunning(runningApkPackage)) {
            Logger.d(TAG, "onReceive skip since apk:" + runningApkPackage + " is running");
            return true;
        }
        return false;
    }

    /**
     * Runs the splash and call handling only when closeLockerOnScreenOn did not already close the
     * locker.
     */
    private void onScreenOn(final Context context) {
        if (!closeLockerOnScreenOn(context)) {
            if (Application.getInstance().getComponentProvider().appPreferences.splashOnScreenOn.get()) {
                Intent service = new Intent(context, SplashActivity.class);
                service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(service);
            }

            // During a ringing or active call the locker is finished. If its onResume never
            // completed, the listener is told to restart it once the call ends.
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                LockerActivity lockerRef = LockerActivity.getCurrentActivity();
                if (lockerRef != null) {
                    lockerRef.finish();
                }
                if (!LockerActivity.isOnResumeDone()) {
                    Logger.d(TAG, "ACTION_SCREEN_ON: call setReloadTrue!");
                    CallStateListener.setRestartAfterCall();
                }
            }

        }
        return;
    }

    /**
     * Each guard returns early without locking: boot still in progress, a listed sleep reason, a
     * closed cover, or the verification-admin case.
     */
    private void onScreenOff(final Context context, final Intent intent) {
        if (bootInProgress) {
            return;
        }
        int sleepReason = getSleepReason(intent);
        if(sleepReason > 0) {
            Logger.d(TAG, "onReceive() - case of ACTION_SCREEN_OFF: returning in code: " + sleepReason + "!");
            return;
        }
        if (isSmartCoverClosed()) {
            Logger.d(TAG, "onReceive() - case of ACTION_SCREEN_OFF: returning in code: smart cover is closed!");
            return;
        }
        if (isCtsTestRunning(context)) {
            Logger.d(TAG, "onReceive() - case of ACTION_SCREEN_OFF: CTS test is running and keyguard is disabled");
            return;
        }
        
        // An existing locker gets its plugins re-enabled even when no new lock is shown below.
        LockerActivity lockerRef = LockerActivity.getCurrentActivity();
        if (lockerRef != null) {
            lockerRef.setPluginsEnabled(true);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A VoIP-style communication mode counts as being on a call, in addition to the telephony
        // call state.
        final boolean isOnCall = (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION);
        if (!isOnCall && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            lockAndShow(context);
        } else if (!LockerActivity.isOnResumeDone()) {
            Logger.d(TAG, "ACTION_SCREEN_OFF: setReloadTrue!");
            CallStateListener.setRestartAfterCall();
        }
        // Reached on every screen-off that passes the guards, whether or not the locker was shown.
        SecurityService.notifyScreenOff(null, "ScreenBroadcastReceiver on screen off");
    }

    /**
     * True only when the named verifier device admin is active and the keyguard is currently
     * unlocked; any missing service yields false.
     */
    private boolean isCtsTestRunning(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null) {
            ComponentName ctsDeviceAdmin = new ComponentName("com.android.cts.verifier", "com.android.cts.verifier.managedprovisioning.DeviceAdminTestReceiver");
            if (dpm.isAdminActive(ctsDeviceAdmin)) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                return keyguardManager != null && !keyguardManager.isKeyguardLocked();
            }
        }
        return false;
    }

    /**
     * Writes the preference only when the value actually changes; nothing happens while the
     * component provider is null.
     */
    private void setLockerEnabled(boolean isEnabled) {
        Preferences preferences =  Application.getInstance().getComponentProvider();
        if (preferences != null) {
            if (preferences.appPreferences.lockerEnabled.get() != isEnabled) {
                preferences.appPreferences.lockerEnabled.set(isEnabled);
            }
        }
    }


    /**
     * The locker-enabled preference is refreshed before the bootInProgress guard, so duplicate
     * boot broadcasts still update it.
     */
    private void onBootCompleted(Context context) {
        Logger.i(TAG, "--> BOOT Completed");

        setLockerEnabled(!SecurityUtils.isDeviceLockedSecure());

        if (bootInProgress) {
            return;
        }

        bootInProgress = true;
        // A SIM that is present and locked defers locker start to a polling thread; otherwise the
        // locker starts on this call.
        if (SimStateChecker.isSimAvailable(context) && SimStateChecker.isSimLocked(context)) {
            Logger.i(TAG, "--> Wait Sim");
            waitForSimThenBoot(context);
        } else {
            Logger.i(TAG, "--> Boot Completed!");
            initLocker(context);
        }
    }

    /**
     * The enable preference defaults to the inverse of "force_disable". Example: with no enable
     * key and force_disable=true the default is false, so the result is true (disabled). Once the
     * enable key exists, force_disable has no effect.
     */
    @SuppressWarnings("deprecation")
    private boolean isLockscreenDisabled(Context context) {
        SharedPreferences isLockScreenEnabledPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLockscreenDisabled = !isLockScreenEnabledPreferences.getBoolean(
                context.getString(R.string.setting_enable_lockscreen_pref_key),
                !isLockScreenEnabledPreferences.getBoolean(
                        "force_disable", false));
        return isLockscreenDisabled;
    }

    /**
     * Returns true only when all conditions hold and a locker instance exists; the locker is
     * finished only if it is showing. When the conditions fail, screen-on is instead marked
     * pending on the security manager. When they hold but no instance exists, it returns false and
     * marks nothing.
     */
    private boolean closeLockerOnScreenOn(final Context context) {
        Application application = Application.getInstance();
        if (application.getComponentProvider().appPreferences.lockerEnabled.get()
                && !AppUtils.isUseNativeSecurity() && isSecureLockRequired(context)) {
            LockerActivity lockerRef =  LockerActivity.getCurrentActivity();
            if (null != lockerRef) {
                Logger.w(TAG, "Broadcast ACTION_SCREEN_ON close start");
                if (LockerActivity.isShowing()) {
                    GA.getInstance(context)
                            .reportFingerprintSkipped();
                    lockerRef.finish();
                }
                return true;
            } else {
                Logger.w(TAG, "Broadcast ACTION_SCREEN_ON Can't close start cause instance is NULL");
            }
        } else {
            application.getSecurityManager().setScreenOnPending(true);
        }
        return false;
    }

    /**
     * newState true means the cover closed. Opening is acted on only when the stored state says
     * closed, so repeated open events do nothing.
     */
    private void onSmartCoverChanged(boolean newState, final Context context) {
        if (newState) {
            setSmartCoverClosed(true);
            if(SecurityService.isRunning(context)) {
                // A running security service is restarted when the cover closes, before the
                // visible locker is finished.
                SecurityService.restart(context, "smart cover was closed", false);
            }
            LockerActivity lockerRef = LockerActivity.getCurrentActivity();
            if (lockerRef != null) {
                lockerRef.finish();
            }
        } else {
            if (isSmartCoverClosed()) {
                setSmartCoverClosed(false);
                // If the cover opens during a call, locking is deferred to the end of the call
                // instead of showing the locker over it.
                if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    Logger.d(TAG, "SMART COVER EVENT cover opened: setReloadTrue!");
                    CallStateListener.setRestartAfterCall();
                } else {
                    lockAndShow(context);
                    SecurityService.notifyScreenOff(null, "ScreenBroadcastReceiver on screen off");
                }
            }
        }
    }

    /**
     * Always false below API level M. Otherwise it is true only when fingerprint use is enabled,
     * the security type is 3, fingerprint is required and the device keyguard is not secure.
     * Fingerprint setup runs whenever fingerprint is enabled, even if the result is false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isSecureLockRequired(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (Application.getInstance().getComponentProvider().appPreferences.fingerprintEnabled.get()) {
            FingerprintAuthenticator.handleFingerprintSetup(context);
            if (SecurityService.getSecurityType() == 3 &&
                    Application.getInstance().getComponentProvider().appPreferences.fingerprintRequired.get()) {
                return isKeyguardNotSecure();
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isKeyguardNotSecure() {
        return !SecurityUtils.isDeviceLockedSecure();
    }

    /**
     * With native security enabled, the security service is reset, asked to lock and started
     * before the locker is shown; the locker is shown in either case.
     */
    private void lockAndShow(Context context) {
        if (LockerActivity.isNativeSecurityEnabled()) {
            SecurityService.resetState();
            SecurityService.setLockRequested(true);
            SecurityService.start(context.getApplicationContext(), "ScreenBroadcastReceiver on screen off", false, false, false);
        }
        showLocker(context);
    }

    /**
     * The cover check runs at launch time, so it also covers launches delayed by
     * runUnlockSequence.
     */
    private static void startLockerActivity(Context context) {

        // Locker activity shouldn't be run if the smart cover is closed

        Intent lockIntent = new Intent();
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        lockIntent.putExtra("origin", "NA");
        lockIntent.setClass(context, LockerActivity.class);
        if(!isSmartCoverClosed()) {
            context.startActivity(lockIntent);
        }
    }

	/**
	 * An unprovisioned device does not get the locker at once; a background thread polls until
	 * provisioning finishes and then launches it.
	 */
	public void showLocker(final Context context) {

        final ProvisioningChecker checker =  new ProvisioningChecker();

        if (checker.isProvisioned(context)) {
            startLockerActivity(context);
        } else {
            Context contextApp = context.getApplicationContext();
            // The application context is passed because the polling thread can outlive this
            // receiver's context.
            runUnlockSequence(contextApp, checker);
        }
	}

    private void runUnlockSequence(final Context context, final ProvisioningChecker checker) {

        // getAndSet returns true only for the caller that finds no sequence running; concurrent
        // calls return without starting a second thread.
        if (sequenceRunning.getAndSet(false)) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final long start = SystemClock.uptimeMillis();
                        long elapsed;
                        do {
                            // Elapsed time is truncated to whole seconds. With checks every 5 s,
                            // the loop checks at 0, 5, ... 1800 s (about 361 polls) and gives up
                            // once elapsed exceeds 1800 s.
                            elapsed = TimeUnit.SECONDS.convert(SystemClock.uptimeMillis() - start, TimeUnit.MILLISECONDS);
                            if (elapsed > 1800L) {
                                return;
                            }
                            final boolean requireToken = checker.isProvisioned(context);
                            Logger.w(TAG, String.format("sequence running. elapsed=%d", elapsed));
                            if (requireToken) {
                                // start activity
                                startLockerActivity(context);
                                return;
                            }
                            SystemClock.sleep(5000L);
                        } while (true);
                    } finally {
                        // always reset this flag
                        sequenceRunning.set(true);
                    }
                }
            }, TAG);
            t.start();
        }
    }

	private void waitForSimThenBoot (final Context context) {
		final Application app = Application.getInstance();

		// The app stays passive for the whole SIM wait and is made active again before initLocker
		// is queued.
		app.setPassive(true);
		new Thread() {
			int sleepCount=0;
			public void run() {
				SystemClock.sleep(500);
				// Polls every 500 ms while the SIM stays locked. Only polls that see an unknown
				// SIM state count; after 4 such polls the wait ends. A known locked state keeps
				// waiting with no limit.
				while (SimStateChecker.isSimLocked(context)) {
					if (SimStateChecker.getSimState()==TelephonyManager.SIM_STATE_UNKNOWN && sleepCount<4){
						sleepCount++;
					}
					if (sleepCount==4){
						break;
					}
					Logger.i(TAG,"--> Sim Locked()");
					SystemClock.sleep(500);
				}
				app.setPassive(false);
				// initLocker is posted to the UI thread because this loop runs on a background
				// thread.
				ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable(){
						
						@Override
						public void run() {
							initLocker(context);
						}
					});
			}
		}.start();
	}

	/**
	 * mContext must be set before the listener is registered, because the listener dereferences it
	 * in onReady. bootInProgress is cleared last, after the possible showLocker call.
	 */
	private void initLocker(Context context) {

        final CpuUsageMonitor monitor = CpuUsageMonitor.getInstance(context);

        monitor.resetStatistics();

		mContext = context;
		PluginsController.getDefaultInstance().registerLoadingListener(lockerEnabledListener);

        startTime = System.currentTimeMillis();
        // The locker is shown right after boot only if the lock_after_boot resource flag is set or
        // the security service reports a secure setup.
        boolean isSecure = context.getResources().getBoolean(R.bool.lock_after_boot) || SecurityService.isSecure();
        if (isSecure) {
            showLocker(context);
        }
        bootInProgress = false;
	}

	/**
	 * Once plugins finish loading, it applies the current locker-enabled state to all three
	 * service switches, tagged "after_boot".
	 */
	private final ReadinessNotifier.ReadyCallback lockerEnabledListener = new ReadinessNotifier.ReadyCallback() {

		@Override
		public void onReady(@NonNull ReadinessNotifier notifier) {
			Application application = (Application) mContext.getApplicationContext();
			boolean lockerEnabled = application.isLockerEnabled();
			Logger.i(TAG, "--> Is Locker Enabled: " + lockerEnabled);
			application.setLockerEnabledServices(lockerEnabled,
			        lockerEnabled,
			        lockerEnabled, "after_boot");
		}
	};



	/**
	 * Returns the matching listed reason, or -1. A missing extra reads as 0, which is not in the
	 * list, so it also gives -1; the caller treats any positive value as "ignore".
	 */
	private int getSleepReason(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			int reason = extras.getInt("sleep_reason");
			for (int j = 0; j < sleepReasons.length; j++) {
				if (reason == sleepReasons[j]) {
					return sleepReasons[j];
				}
			}
		}
		return -1;
	}

    /**
     * Fetched once per receiver instance; later calls keep the existing manager.
     */
    private void initTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

	/**
	 * Returns true to the first caller in the process and false to every later one.
	 */
	public static boolean consumeInitialFlag() {
		return initialFlag.getAndSet(false);
	}

    public static long getStartTime(){
        return startTime;
    }

    /**
     * Read from persisted preferences, so the state set by one cover broadcast is seen by later
     * receiver instances.
     */
    public static boolean isSmartCoverClosed(){
        return Application.getInstance().getComponentProvider().appPreferences.smartCoverClosed.get();
    }

    private static void setSmartCoverClosed(boolean state){
        Application.getInstance().getComponentProvider().appPreferences.smartCoverClosed.set(state);
    }

}
