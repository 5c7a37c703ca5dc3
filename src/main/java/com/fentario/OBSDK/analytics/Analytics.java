package com.fentario.OBSDK.analytics;

import android.content.Context;

import com.fentario.OBSDK.Entities.OBSettings;

/**
 * Keeps the settings of the last response, which tell how the SDK reports.
 */
public final class Analytics {

    private static volatile OBSettings settings;

    private Analytics() {
    }

    public static void applySettings(Context context, OBSettings responseSettings) {
        settings = responseSettings;
    }

    public static OBSettings getSettings() {
        return settings;
    }
}
