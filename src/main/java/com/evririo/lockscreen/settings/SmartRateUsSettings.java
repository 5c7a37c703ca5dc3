package com.evririo.lockscreen.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * When the smart rate-us pop-up may show, as the server's SMART_RATE_US setter gives it; kept as
 * JSON in the default preferences.
 */
public class SmartRateUsSettings {
    private static final String PREFERENCE_KEY = "smart_rate_us_settings";

    private boolean enabledInHomesScreen = false;
    private int appearanceThresholdInDate = 1;
    private int laterFormulaFactor = 1;
    private int firstAppearanceDelay = 1;

    /**
     * A disabled setter turns the pop-up off whatever its data says.
     */
    public static SmartRateUsSettings fromSetter(Gson gson, GeneralSetter setter) throws JsonSyntaxException {
        SmartRateUsSettings settings = gson.fromJson(setter.getData(), SmartRateUsSettings.class);
        if (settings == null) {
            settings = new SmartRateUsSettings();
        }
        settings.enabledInHomesScreen = settings.enabledInHomesScreen && Boolean.TRUE.equals(setter.isEnable());
        return settings;
    }

    public void saveSettingsToPersistent(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREFERENCE_KEY, new Gson().toJson(this)).apply();
    }

    /**
     * The stored settings, or the defaults (pop-up off) when none or unreadable ones are stored.
     */
    public static SmartRateUsSettings restoreSettingsFromPersistent(Context context) {
        SmartRateUsSettings settings = null;
        try {
            settings = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(PREFERENCE_KEY, null), SmartRateUsSettings.class);
        } catch (JsonSyntaxException e) {
            settings = null;
        }
        return settings != null ? settings : new SmartRateUsSettings();
    }

    public boolean isEnabledInHomesScreen() {
        return enabledInHomesScreen;
    }

    public int getAppearanceThresholdInDate() {
        return appearanceThresholdInDate;
    }

    public int getLaterFormulaFactor() {
        return laterFormulaFactor;
    }

    public int getFirstAppearanceDelay() {
        return firstAppearanceDelay;
    }
}
