/*
 * On each broadcast, re-checks the SIM state through SimStateChecker and then replaces a single
 * static PhoneStateListener that saves the carrier name whenever the service state changes.
 */
package com.evririo.lockscreen.simstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;

/**
 * Sim state receiver<br>
 * Performs checking <code>Sim</code> state
 */
public class SimStateReceiver extends BroadcastReceiver {

    private static final String TAG = SimStateReceiver.class.getSimpleName();

    /**
     * Static, so the listener registered by one broadcast can be found and unregistered by the
     * next, even though each broadcast may get a new receiver instance.
     */
    private static PhoneStateListener sServiceStateListener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.debug(TAG, "SimStateReceiver () - onReceive - " + intent);

        SimStateChecker.simStateChanged(context);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The old listener is unregistered first, so repeated broadcasts don't stack listeners
        // that each save the carrier name.
        if (sServiceStateListener != null) {
            tm.listen(sServiceStateListener, PhoneStateListener.LISTEN_NONE);
        }
        sServiceStateListener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                // Runs on every service-state change, so the saved carrier name follows network
                // changes between SIM broadcasts.
                Application.saveCarrierName();
            }
        };
        tm.listen(sServiceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

}
