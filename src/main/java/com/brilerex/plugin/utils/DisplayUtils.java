package com.brilerex.plugin.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The screen and the device as the plugins and the server requests see them.
 */
public final class DisplayUtils {

    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE");

    private DisplayUtils() {
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        display(context).getMetrics(metrics);
        return metrics;
    }

    /** The size of the screen in pixels. */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        display(context).getSize(size);
        return size;
    }

    /** The size of the whole display in pixels, bars included. */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        display(context).getRealSize(size);
        return size;
    }

    /** The current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value, reverse ones included. */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean turned = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return turned ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return turned ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Whether the user's country is in the European Union. */
    public static boolean isEuLayout(Context context) {
        return EU_COUNTRIES.contains(context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.US));
    }

    public static boolean isGalaxyS5() {
        return Build.MODEL != null && Build.MODEL.startsWith("SM-G900");
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The total memory in bytes, as the system reports it. */
    public static long getTotalRam() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) com.evririo.lockscreen.Application.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(info);
        return info.totalMem;
    }

    /** The size in bytes of the storage that holds the given directory, 0 when it can't be read. */
    public static long getStorageSize(File directory) {
        try {
            return new StatFs(directory.getPath()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private static Display display(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
