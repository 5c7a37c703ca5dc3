/*
 * Acts as the system keyguard service: it hands the platform an IKeyguardService binder and
 * answers its queries and events from the lock state kept by SecurityService and LockerActivity.
 * Static flags hold the binding state, the occlusion state and the lock-home, lock-recents and
 * lock-all switches, so other code can set or read them through static methods without a service
 * instance. Most keyguard callbacks only log and call refreshKeyguard, and a few call
 * SecurityService.lock. The occlusion transitions post their lock work to the UI thread executor,
 * and onSystemReady starts SecurityService.
 */
package com.evririo.lockscreen.preload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.android.internal.policy.IKeyguardDismissCallback;
import com.android.internal.policy.IKeyguardDrawnCallback;
import com.android.internal.policy.IKeyguardExitCallback;
import com.android.internal.policy.IKeyguardService;
import com.android.internal.policy.IKeyguardStateCallback;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.utils.Logger;

public class StartService extends Service {
    
    
    /**
     * Set by onBind and cleared by onUnbind, so it tells whether a client currently holds the
     * binder; isBound and isBoundAndSecure read it.
     */
    private static boolean bound = false;
    private static boolean shouldLockHome = false;
    private static boolean lockAll = false;
    private static boolean shouldLockRecents = false;
    private static boolean shouldLockStatusBar = false;
    /**
     * Static copy of the occlusion state, read by code outside the binder through isOccludedState.
     */
    private static boolean occluded = false;
    /**
     * One-shot switch set through setIgnoreOccludedChange; setOccluded clears it when a change
     * from not occluded to occluded consumes it.
     */
    private static boolean ignoreOccludedChange = false;
    
    
    /**
     * One binder instance per service object, returned by every onBind, so all clients share its
     * occluded field.
     */
    private final IKeyguardService.Stub binder = new IKeyguardService.Stub(){

        // This shadows the static occluded, so a bare occluded in the binder's methods reads this
        // field. setOccluded(boolean) always writes both together, which keeps them equal.
        public boolean occluded;

        public boolean isShowing() {
            // Reports the keyguard as showing whenever the device is secure, except during a call;
            // it does not check whether LockerActivity is on screen.
            boolean isShowing = isSecure() && !SecurityService.isInCall();
            Logger.debug("com.evririo.lockscreen", "StartService isShowing " + isShowing);
            return isShowing;
        }

        public boolean isSecure() {
            boolean isSecure = SecurityService.isDeviceSecure(getApplicationContext());
            Logger.debug("com.evririo.lockscreen", "StartService isSecure " + isSecure);
            return isSecure;
        }

        public boolean isShowingAndNotOccluded() {
            // Unlike isShowing, this reads the actual UI state: true if LockerActivity is resumed
            // or SecurityService reports its lock as showing, without consulting either occluded
            // field.
            boolean isShowingAndNotOccluded = LockerActivity.isActivityResumed() || SecurityService.isLockShowing();
            Logger.debug("com.evririo.lockscreen", "StartService isShowingAndNotOccluded " + isShowingAndNotOccluded);
            return isShowingAndNotOccluded;
        }

        public boolean isInputRestricted() {
            // Input counts as restricted exactly when the device is secure.
            boolean isInputRestricted = this.isSecure();
            Logger.debug("com.evririo.lockscreen", "StartService isInputRestricted " + isInputRestricted);
            return isInputRestricted;
        }

        public void verifyUnlock(IKeyguardExitCallback arg) {
            Logger.debug("com.evririo.lockscreen", "StartService verifyUnlock");
            refreshKeyguard();
            // Responds to an unlock check by starting the lock through SecurityService.
            SecurityService.lock(getApplicationContext(), "StartService verify unlock"
                    , false, false, false);
        }

        public void doKeyguardTimeout(Bundle bundle) {
            Logger.debug("com.evririo.lockscreen", "StartService doKeyguardTimeout");
            refreshKeyguard();
        }

        public void setCurrentUser(int n) {
            Logger.debug("com.evririo.lockscreen", "StartService setCurrentUser " + n);
            refreshKeyguard();
        }

        public void keyguardDone(final boolean bl, final boolean bl2) {
            Logger.debug("com.evririo.lockscreen", "StartService keyguardDone");
            refreshKeyguard();

        }

        public void setKeyguardEnabled(boolean enabled) {
            Logger.debug("com.evririo.lockscreen", "StartService setKeyguardEnabled " + enabled);
            StartService.this.refreshKeyguard();
            // Only enabling triggers a lock; disabling just refreshes.
            if (enabled == true) {
                SecurityService.lock(StartService.this.getApplicationContext(), "StartService setKeyguardEnabled"
                        , false, false, false);
            }
        }

        // Returns 2 for a change from not occluded to occluded, 1 for the reverse, and 0 when
        // nothing changed or LockerActivity is resumed.
        public int setOccluded(boolean isOccluded) {
            int ret = 0;
            refreshKeyguard();

            // While LockerActivity is resumed, both occluded fields are forced to false whatever
            // the platform reports, and no transition work runs or is reported.
            if(LockerActivity.isActivityResumed()){
                this.occluded = StartService.occluded = false;
            } else {
                // At this point occluded still holds the previous state. Example: previous false,
                // isOccluded true, ignore flag clear: ret becomes 2, handleOccluded is posted and
                // the field turns true at the end.
                if (isOccluded && !occluded) {
                    ret = 2;
                    Logger.debug("com.evririo.lockscreen", "StartService occluded changed from false to true");
                    // With the ignore flag set, this one transition skips handleOccluded and
                    // clears the flag, so only the next change to occluded is ignored.
                    if (!ignoreOccludedChange) {
                    ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
                        public void run() {
                            SecurityService.handleOccluded(getApplicationContext(), "StartService occluded changed", true);
                        }
                    });
                    } else {
                        Logger.debug("com.evririo.lockscreen", "StartService ignoring occluded change");
                        ignoreOccludedChange = false;
                    }
                } else if (!isOccluded && occluded) {
                    ret = 1;
                }
                // Checked apart from the return code: a change from occluded to not occluded locks
                // again unless SecurityService reports the lock as bypassed, and starts
                // LockerActivity in a new task if SecurityService reports a secure state. Example:
                // previous true, isOccluded false, not bypassed: ret is 1 and the lock is posted.
                if (occluded && !isOccluded && !SecurityService.isLockBypassed()) {
                    Logger.debug("com.evririo.lockscreen", "StartService occluded changed from true to false");
                    // Posted so the lock and the activity start run on the executor's UI thread
                    // rather than on the thread that delivered the binder call.
                    ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
                        public void run() {
                            SecurityService.lock(getApplicationContext(), "StartService occluded changed"
                                    , false, true, false);
                            if (SecurityService.isSecure()) {
                                Intent intent = new Intent(getApplicationContext(), LockerActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    });
                }
                // Both fields are updated only after the two transition checks, because those
                // checks compare against the previous value.
                if(occluded != isOccluded) {
                    this.occluded = StartService.occluded = isOccluded;
                }
                Logger.debug("com.evririo.lockscreen", "StartService setOccluded " + isOccluded);
            }
            return ret;
        }

        public void dismiss(IKeyguardDismissCallback callback, CharSequence message) {
            Logger.debug("com.evririo.lockscreen", "StartService dismiss");
            refreshKeyguard();
        }

        public void setOccluded(boolean isOccluded, boolean animate) {
            // The animate flag is ignored, so both overloads share one transition logic.
            setOccluded(isOccluded);
        }

        public boolean shouldLockHome() throws RemoteException {
            Logger.debug("com.evririo.lockscreen", "StartService shouldLockHome " + shouldLockHome);
            return shouldLockHome;
        }

        public boolean shouldLockRecents() throws RemoteException {
            // && binds tighter than ||, so this is true when the device is secure and occluded, or
            // when the static lock-recents switch is set.
            boolean shouldLockRecents2 = isSecure() && occluded || shouldLockRecents;
            Logger.debug("com.evririo.lockscreen", "StartService shouldLockRecents " + shouldLockRecents2);
            return shouldLockRecents2;
        }

        public boolean shouldLockStatusBar() throws RemoteException {
            Logger.debug("com.evririo.lockscreen", "StartService shouldLockStatusBar " + shouldLockStatusBar);
            return shouldLockStatusBar;
        }

        public boolean shouldLockHomeAndRecents() throws RemoteException {
            // Uses only the two static switches; the secure-and-occluded case that
            // shouldLockRecents adds is not part of this result.
            final boolean shouldLockHomeAndRecents = shouldLockHome && shouldLockRecents;
            Logger.debug("com.evririo.lockscreen", "StartService shouldLockHomeAndRecents " + shouldLockHomeAndRecents);
            return shouldLockHomeAndRecents;
        }

        public boolean shouldLockAll() throws RemoteException {
            // Same secure-and-not-in-call test as isShowing, with the lockAll switch forcing true.
            final boolean shouldLockAll = (isSecure() && !SecurityService.isInCall()) || lockAll;
            Logger.debug("com.evririo.lockscreen", "StartService shouldLockAll " + shouldLockAll);
            return shouldLockAll;
        }

        public boolean shouldUnlockAll() throws RemoteException {
            Logger.debug("com.evririo.lockscreen", "StartService shouldUnlockAll false");
            return false;
        }

        public void dispatch(MotionEvent motionEvent) {
            Logger.debug("com.evririo.lockscreen", "StartService dispatch " + motionEvent);
            refreshKeyguard();
        }

        public void onDreamingStarted() {
            Logger.debug("com.evririo.lockscreen", "StartService onDreamingStarted");
            refreshKeyguard();
        }

        public void onDreamingStopped() {
            Logger.debug("com.evririo.lockscreen", "StartService onDreamingStopped");
            refreshKeyguard();
        }

        public void onStartedGoingToSleep(int n) {
            Logger.debug("com.evririo.lockscreen", "StartService onScreenTurnedOff " + n);
            refreshKeyguard();
        }

        public void onScreenTurningOn(IKeyguardDrawnCallback callback) {
            Logger.debug("com.evririo.lockscreen", "StartService onScreenTurnedOn");
            refreshKeyguard();
            // Locks on screen-on only while a call is active, the device is secure and the
            // binder's occluded field is false.
            if (SecurityService.isInCall() && isSecure() && !occluded) {
                Logger.debug("com.evririo.lockscreen", "StartService onScreenTurnedOn. inCall="
                        + SecurityService.isInCall() + ", isSecure=" + isSecure()
                        + ", isOccluded=" + occluded);
                SecurityService.lock(getApplicationContext(), "StartService onScreenTurnedOn"
                        , false, false, false);
            }
            // onDrawn is reported whether or not a lock was started, telling the platform the
            // keyguard has drawn; a failed remote call is only logged.
            if (callback != null) {
                try {
                    callback.onDrawn();
                } catch (RemoteException e) {
                    Logger.debug("com.evririo.lockscreen", "StartService onDrawn failed " + e);
                }
            }
        }

        public boolean isDismissable() {
            Logger.debug("com.evririo.lockscreen", "StartService isDismissable");
            return false;
        }

        public void onSystemReady() {
            Logger.debug("com.evririo.lockscreen", "StartService onSystemReady");
            refreshKeyguard();
            // SecurityService is started once the system reports ready.
            startService(new Intent(getApplicationContext(), SecurityService.class));
        }

        public void showAssistant() {
            Logger.debug("com.evririo.lockscreen", "StartService showAssistant");
            refreshKeyguard();
            SecurityService.lock(getApplicationContext(), "StartService showAssistant"
                    , false, false, false);
        }

        public void launchCamera() {
            Logger.debug("com.evririo.lockscreen", "StartService launchCamera");
            refreshKeyguard();
        }

        public void startKeyguardExitAnimation(long arg1, long arg2) {
            Logger.debug("com.evririo.lockscreen", "StartService startKeyguardExitAnimation");
            refreshKeyguard();
        }

        public void onBootCompleted() {
            Logger.debug("com.evririo.lockscreen", "StartService onBootCompleted");
            refreshKeyguard();
            // After boot a secure state locks with different flag arguments from the other lock
            // calls in this class.
            if (SecurityService.isSecure()) {
                SecurityService.lock(getApplicationContext(), "StartService onBootCompleted"
                        , false, true, true);
            }
        }

        public void onActivityDrawn() {
            Logger.debug("com.evririo.lockscreen", "StartService onActivityDrawn");
            refreshKeyguard();
        }

        // The rest of the platform's keyguard calls only refresh the state.
        public void addStateMonitorCallback(IKeyguardStateCallback callback) {
            refreshKeyguard();
        }

        public void onFinishedGoingToSleep(int reason, boolean cameraGestureTriggered) {
            refreshKeyguard();
        }

        public void onStartedWakingUp(int reason, boolean cameraGestureTriggered) {
            refreshKeyguard();
        }

        public void onFinishedWakingUp() {
            refreshKeyguard();
        }

        public void onScreenTurnedOn() {
            refreshKeyguard();
        }

        public void onScreenTurningOff() {
            refreshKeyguard();
        }

        public void onScreenTurnedOff() {
            refreshKeyguard();
        }

        public void setSwitchingUser(boolean switching) {
            refreshKeyguard();
        }

        public void onShortPowerPressedGoHome() {
            refreshKeyguard();
        }

        public void dismissKeyguardToLaunch(Intent intentToLaunch) {
            refreshKeyguard();
        }

        public void onSystemKeyPressed(int keycode) {
            refreshKeyguard();
        }

        public void showDismissibleKeyguard() {
            refreshKeyguard();
        }
        
    };

    @Override
    public void onCreate() {
        Logger.debug("com.evririo.lockscreen", "StartService is created");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Logger.debug("com.evririo.lockscreen", "StartService is binded");
        // Every bind gets the same binder instance.
        bound = true;
        return binder;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
        super.onRebind(intent);
    }
    
    public static boolean isBound(){
        return bound;
    }
    
    public static boolean isBoundAndSecure(){
        return bound && SecurityService.isSecure();
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        Logger.debug("com.evririo.lockscreen", "StartService onStartCommand");
        // START_NOT_STICKY means the system does not recreate this service just to redeliver a
        // start command after killing it.
        return START_NOT_STICKY;
    }
    
    public static boolean isOccludedState(){
        return occluded;
    }

    // Hook invoked on every keyguard callback; currently does nothing.
    void refreshKeyguard() {
    }

    /**
     * Consumed by setOccluded(boolean) on the next occlusion change from false to true.
     */
    public static void setIgnoreOccludedChange(boolean ignoreOccludedChange) {
        // The lock posted on a change from occluded to not occluded does not read this flag, so it
        // never consumes it.
        StartService.ignoreOccludedChange = ignoreOccludedChange;
    }

    public static void setShouldLockHome(boolean shouldLock) {
        // Read by shouldLockHome and shouldLockHomeAndRecents.
        shouldLockHome = shouldLock;
    }

    public static void setShouldLockRecents(boolean shouldLock) {
        // Read by shouldLockRecents and shouldLockHomeAndRecents.
        shouldLockRecents = shouldLock;
    }

	public static void setLockAll(boolean lockAll) {
		// Makes shouldLockAll return true regardless of the secure and call checks.
		StartService.lockAll = lockAll;
	}
    
}
