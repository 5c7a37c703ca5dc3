/*
 * Answers the main-user question with UserManager.isSystemUser. That call exists only from API 23,
 * which is why the class targets that level.
 */
package com.evririo.lockscreen.usercheck;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.UserManager;

import com.evririo.lockscreen.utils.Logger;

/**
 * User checking logic for Android 6.0 and later
 */
@TargetApi(23)
public class SystemUserChecker implements UserChecker{

    private static final String TAG = SystemUserChecker.class.getSimpleName();

    @Override
    public boolean isOwnerUser2(Context context) {

        UserManager manager = (UserManager) context.getSystemService(Context.USER_SERVICE);

        // Throws a NullPointerException if the context returns no UserManager.
        boolean isSystemUser = manager.isSystemUser();

        Logger.debug(TAG, "isOwnerUser() - isSystemUser = " + isSystemUser);
        return isSystemUser;
    }
}
