/*
 * Static helpers that read the TelephonyManager SIM state and decide whether the locker services
 * stay on. simStateChanged combines isSimLocked and isSimAvailable and passes the result to
 * Application.setLockerEnabledServices.
 */
package com.evririo.lockscreen.simstate;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;

/**
 * Checking <code>Sim</code> state
 */
public class SimStateChecker {

    private static final String TAG = SimStateChecker.class.getSimpleName();

    /**
     * Checks <code>Sim state changing</code>
     */
    public static void simStateChanged(final Context context) {
        Logger.debug(TAG, "simStateChanged() - start");
        Application application = Application.getInstance();

        boolean isSimLocked = isSimLocked(context);
        boolean isSimAvailable = isSimAvailable(context);

        // isSimLocked counts UNKNOWN as locked, and UNKNOWN is not ABSENT, so without this
        // override an unknown state would switch the services off. When the application is not
        // passive, both flags are cleared, and the services then follow isLockerEnabled alone.
        if (getSimState() == TelephonyManager.SIM_STATE_UNKNOWN && !application.isPassive()) {
            isSimLocked = false;
            isSimAvailable = false;
        }

        // Services go off only when the SIM is both locked and present, as with PIN_REQUIRED. With
        // ABSENT, locked is false, so the result equals isLockerEnabled.
        boolean lockerEnabledServices = (!(isSimLocked && isSimAvailable) && application.isLockerEnabled());
        application.setLockerEnabledServices(lockerEnabledServices, false, false, null);
    }

    /**
     * Checks <code>Sim</code> is locked
     *
     * @return <code>true</code> if <code>Sim</code> is locked
     */
    public static boolean isSimLocked(final Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        // SIM_STATE_UNKNOWN counts as locked here, along with the network, PIN and PUK locks.
        boolean simLocked = (simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED ||
                simState == TelephonyManager.SIM_STATE_PIN_REQUIRED || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED ||
                simState == TelephonyManager.SIM_STATE_UNKNOWN);
        Logger.debugFormat(TAG, "isSimLocked() - simState = %s, isSimLocked = %s", simState, simLocked);
        return simLocked;
    }

    public static int getSimState() {
        // Uses the Application context instead of a caller-supplied one, so this needs no
        // parameter.
        TelephonyManager telMgr = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getSimState();
    }

    /**
     * Checks <code>Sim</code> is available
     *
     * @return <code>true</code> if <code>Sim</code> is avialable
     */
    public static boolean isSimAvailable(final Context context) {//NOPMD
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        // Any state other than ABSENT counts as available, including UNKNOWN and the locked
        // states.
        boolean simAvailable = (simState != TelephonyManager.SIM_STATE_ABSENT);
        Logger.debugFormat(TAG, "--> isSimAvailable() - simState = %s, isSimAvailable = %s", simState, simAvailable);
        return simAvailable;
    }

}
