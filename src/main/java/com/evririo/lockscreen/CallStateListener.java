/*
 * Reacts to phone call state changes so the lock screen steps aside during a call and comes back
 * after it. Ringing or off-hook while the locker activity is visible sets a persisted
 * restart_after_call_ends flag. Idle with the flag set clears the flag and relaunches
 * LockerActivity. The singleton keeps the application context in a static field that
 * getPreferences relies on, so getInstance must run before the static flag methods are used.
 */
package com.evririo.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evririo.lockscreen.security.SecurityUtils;

public class CallStateListener extends PhoneStateListener {

    /**
     * Created lazily from mContext on first use and then cached.
     */
    static SharedPreferences preferences = null;
    static Context mContext = null;
    private boolean listening = false;

    private boolean securityEnabled;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CallStateListener instance = null;

    private CallStateListener(Context context){
        securityEnabled = SecurityUtils.getEnabled();
        mContext = context;
    }

    public static CallStateListener getInstance(Context context){
        if(instance == null){
            synchronized (CallStateListener.class) {
                if(instance == null){
                    // Only the application context is kept, so the static field never holds an
                    // activity.
                    instance = new CallStateListener(context.getApplicationContext());
                }
            }

        }
        return instance;

    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.d("onCallStateChanged", "state " + state);
        switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
            if (isLockerVisible()) {
                setRestartAfterCall();
                SecurityUtils.sendUnlockBroadcast(mContext, "EvririoPhoneStateListener on phone ringing event");
            }
            // On API 21 and below, a showing locker activity is also finished outright after the
            // restart flag is armed.
            if (Build.VERSION.SDK_INT <= 21) {
                if (LockerActivity.getCurrentActivity() != null) {
                    if (LockerActivity.isShowing()) {
                        setRestartAfterCall();
                        LockerActivity.getCurrentActivity().finish();
                    }
                }
            }
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            if (isLockerVisible()) {
                setRestartAfterCall();
            }

            break;
        case TelephonyManager.CALL_STATE_IDLE:
            if (getPreferences().getBoolean("restart_after_call_ends", false)) {
                // Cleared before launching, so later idle events do not start the activity again.
                clearRestartAfterCall();

                // Launch lockscreen
                Intent i = new Intent(mContext, LockerActivity.class);
                // Needed because mContext is an application context, not an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
            break;
        }
    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        return preferences;
    }

    public static void setRestartAfterCall() {
        SharedPreferences preferences = getPreferences();
        preferences.edit().putBoolean("restart_after_call_ends", true).apply();
    }

    public static void clearRestartAfterCall() {
        SharedPreferences preferences = getPreferences();
        preferences.edit().putBoolean("restart_after_call_ends", false).apply();
    }

    private boolean isLockerVisible() {
        LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
        // Visible means an instance exists and is not paused; a paused or absent locker leaves the
        // flag untouched.
        return (lockerActivity != null && !lockerActivity.isPaused());
    }

    public synchronized void startListening(TelephonyManager telephonyManager) {
        if (!listening) {
            // The listening guard plus synchronized means the listener is registered with
            // TelephonyManager at most once per instance.
            telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            listening = true;
        }
    }

}
