/*
 * Decides when fingerprint listening runs for the lock screen on Android M and later. A call to
 * updateAuthentication(true) first runs the fingerprint setup check when the stored setup flag
 * asks for it. When type 3 is the current security type, it then creates one AuthenticatorDelegate
 * the first time and starts it if policy allows fingerprint and the screen is on or about to turn
 * on. Disabling, or lacking fingerprint hardware or permission, stops an existing authenticator.
 * screenOnPending lets a caller start listening before the display reports on, and the first start
 * uses it up.
 */
package com.evririo.lockscreen.security.auth;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.security.SecurityUtils;

public class LockController {
    private Context mContext;
    private AuthenticatorDelegate authenticator;
    /** Set when the screen is turning on, before the display reports it on. */
    private boolean screenOnPending;

    public LockController(Context context){
       mContext = context;
    }

    /**
     * Meant to be called repeatedly; the authenticator is created once and reused. When the call
     * is enabled but the type is not 3, nothing is started or stopped.
     */
    public void updateAuthentication(final boolean enabled){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean showTutorial = Application.getInstance().getComponentProvider().appPropertiesRuntimeStorage.checkFingerprintSetup.get();
            if(enabled && FingerprintAuthenticator.isFingerprintAvailable(mContext)) {
                if (showTutorial) {
                    FingerprintAuthenticator.handleFingerprintSetup(mContext);
                }
                if (SecurityService.getSecurityType() == 3) {
                    if (authenticator == null) {
                        authenticator = new AuthenticatorDelegate(mContext);
                    }
                    // Don't start listening if the keyguard feature is disabled by the device management policy
                    if (!SecurityUtils.isKeyguardFeatureDisabled()) {
                        // Don't start listening if the device is inactive
                        if (screenOnPending || isScreenOn()) {
                            // Cleared here, so later calls need the display to really be on.
                            screenOnPending = false;
                            authenticator.startListening();
                        }
                    } else{
                        // A policy that disables fingerprint on the keyguard stops a scan that is
                        // already running.
                        authenticator.stopListening();
                    }
                }
            } else if (authenticator != null) {
                authenticator.stopListening();
            }
        }
    }

    public boolean isScreenOn() {
        boolean screenState = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            // The screen counts as on if any display is in a state other than STATE_OFF, so a
            // display in STATE_DOZE counts as on.
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenState = true;
                }
            }
        } else {
            PowerManager pm = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
            // Before KitKat Watch, PowerManager.isScreenOn is used instead.
            screenState = pm.isScreenOn();
        }
        return screenState;
    }

    public void setScreenOnPending(boolean pending) {
        screenOnPending = pending;
    }

    /**
     * Null until an enabled update runs with type 3 and fingerprint available.
     */
    public Authenticator getAuthenticator() {
        return authenticator;
    }
}
