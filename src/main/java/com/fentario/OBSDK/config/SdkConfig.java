package com.fentario.OBSDK.config;

import com.fentario.OBSDK.OutbrainException;
import com.fentario.OBSDK.Entities.AppConfig;

/**
 * Represents the specific SDK configurations used by your
 * application. These settings bind your application to your partner
 * account.
 *
 */
public class SdkConfig {

    /**
     * this is a singleton instance of Settings
     */
    private static SdkConfig instance = null;

    /**
     * if the partner key was already set
     */
    public static boolean partnerKeySet = false;

    /**
     * the Settings instance as a core entity class
     */
    private volatile AppConfig settings;

    /**
     * private constructor
     */
    private SdkConfig() {

    }

    /**
     * get singleton instance
     *
     * @return singleton instance
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * sets the Settings that hold the SDK configuration
     *
     * @param settings the Settings to be used
     */
    public void setSettings(AppConfig settings) {
        this.settings = settings;
    }

    /**
     * Stores the SDK version in the Settings
     */
    private void applySdkVersion() {
        settings.version = "2.1.1";
    }

    /**
     * sets the test mode flag in the Settings
     */
    public void setTestMode(boolean testMode) {
        settings.setTestMode(testMode);
    }

    /**
     * sets the partnerKey that will be used to determine who is the partnered
     * account that the SDK requests are associated with
     *
     * @param partnerKey the valid partnerKey associated with your
     *                   account. Cannot be {@code null} or empty.
     */
    public void setPartnerKey(String partnerKey) {
        // partnerKeySet is static, so only the first accepted key is kept. Every later call is
        // ignored silently, even with a different or empty key.
        if (!partnerKeySet) {
            // ensure a non-empty string
            if (partnerKey == null || partnerKey.equals("")) {
                throw new OutbrainException("Partner key must have a non-null value");
            }
            // setSettings must have run first. While settings is still null, this line throws
            // NullPointerException.
            settings.partnerKey = partnerKey;
            // The version is written only with the first accepted key, so it never reaches a
            // settings object passed in later.
            applySdkVersion();
            partnerKeySet = true;
        }
    }

    /**
     * gets the URL of the viewability logger
     */
    public String getViewabilityUrl() {
        return settings.viewabilityUrl;
    }

    /**
     * gets the configured partnerKey through {@link #setPartnerKey}
     *
     * @return the configured partnerKey
     */
    public String getPartnerKey() {
        return settings.partnerKey;
    }

    /**
     * Gets the SDK current version
     */
    public static String getVersion() {
        // Keep this equal to the value in applySdkVersion. ViewabilityService builds its widget
        // version from this string.
        return "2.1.1";
    }
}
