/*
 * Chooses the user check by OS level: the system-user query on API 23 and later, the storage-path
 * check below that.
 */
package com.evririo.lockscreen.usercheck;

import android.os.Build;

/**
 * Concrete User Check factory
 */
public class UserCheckerFactory {

    public static UserChecker create() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new SystemUserChecker();
        } else {
            return new SdcardUserChecker();
        }
    }
}
