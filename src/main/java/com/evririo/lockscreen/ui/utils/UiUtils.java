package com.evririo.lockscreen.ui.utils;

import android.os.Build;

public class UiUtils {

    /**
     * Window insets listeners exist from API 20 on.
     */
    public static boolean shouldApplyWindowInsets() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }
}
