package com.evririo.lockscreen.usercheck;

import android.content.Context;

/**
 * Abstraction for the purpose of the user check, functionality which is split by version of the OS
 */
public interface UserChecker {

    /**
     * Checks whether the current user is the device's main user
     *
     * @param context the context required
     *
     * @return true if the current user is the main user
     */
    public boolean isOwnerUser2(Context context);
}
