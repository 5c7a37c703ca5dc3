/*
 * Guesses whether the current user is the device's main user from the external storage path,
 * without any user API.
 */
package com.evririo.lockscreen.usercheck;

import android.content.Context;
import android.os.Environment;

import com.evririo.lockscreen.utils.Logger;

/**
 * Logic to check the user, used below Android 6.0
 */
public class SdcardUserChecker implements UserChecker {

    private static final String TAG = SdcardUserChecker.class.getSimpleName();

    @Override
    public boolean isOwnerUser2(Context context) {

        boolean isRightUser = false;

		String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();

        Logger.debug(TAG, "SDCARD_PATH *****" + SDCARD_PATH);

        String[] temp = SDCARD_PATH.split("/");

        // Segments must match whole. "/storage/emulated/0" yields "", "storage", "emulated", "0"
        // and matches, while "/storage/emulated/10" does not.
        for (String current : temp) {
            if (current.equals("0") || current.equals("sdcard0") || current.equals("sdcard1")) {
                isRightUser = true;
                Logger.debug(TAG, "USER MAIN");

            }
        }
        return isRightUser;
    }
}
