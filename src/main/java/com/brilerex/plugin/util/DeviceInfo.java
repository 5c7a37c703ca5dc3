package com.brilerex.plugin.util;

import android.os.Build;

/**
 * A short description of the device, put below the user's text in a feedback mail.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getSummary() {
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Build: " + Build.DISPLAY;
    }
}
