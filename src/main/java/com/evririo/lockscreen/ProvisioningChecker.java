/*
 * Decides whether the device counts as ready, using the device-provisioned setting and,
 * optionally, the user-setup-complete setting. Both switches are read once, when the checker is
 * constructed.
 */
package com.evririo.lockscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.evririo.angrybirdsstart.R;

/**
 * Checks if the phone is provisioned.
 */
public class ProvisioningChecker {

    private final boolean waitForProvisioning =
            Application.getInstance().getResources().getBoolean(R.bool.wait_for_provisioning);
    private final boolean requireSetupComplete =
            Application.getInstance().getComponentProvider().provisioningSettings.requireUserSetupComplete
                    .get();

    private boolean isUserSetupComplete(Context context) {
        // A missing setting counts as complete because of the default 1.
        return Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 1) != 0;
    }

    @TargetApi(17)
    private boolean isDeviceProvisioned(Context context) {
        // From API 17 the flag lives in Settings.Global, while older releases keep it in
        // Settings.Secure. A missing value counts as not provisioned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 0) != 0;
    }

    /**
     * Checks if the phone is provisioned.
     * @return {@code true} if the phone is provisioned
     */
    public boolean isProvisioned(Context context) {
        // With waitForProvisioning false the result is always true. With both switches on, a
        // provisioned device with incomplete setup gives false.
        boolean provisioned = true;
        if (waitForProvisioning) {
            provisioned = isDeviceProvisioned(context);
            if (requireSetupComplete) {
                provisioned = isUserSetupComplete(context) && provisioned;
            }
        }
        return provisioned;
    }
}
