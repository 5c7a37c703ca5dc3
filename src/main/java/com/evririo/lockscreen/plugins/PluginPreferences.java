package com.evririo.lockscreen.plugins;

import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.utils.Settings2.Preference2;

/**
 * APIs used by plugins/ external pieces to access specific plugin states
 */
public interface PluginPreferences {

    /**
     * Gets the value of preference for the default screen
     *
     * @param <T>                    The type of value expected
     * @param <S>                    The type of setting expected
     * @param setting                the desired setting
     * @param preferenceScreenPrefix The preference string prefix of the default screen
     * @return the setting
     */
    public <T, S extends Preference2<T>> S loadSetting(S setting, String preferenceScreenPrefix);

    /**
     * Add configuration observer.
     *
     * @param observer
     */
    void addListener(final CustomizationManager.ConfigObserver observer);

    /**
     * Remove configuration observer
     *
     * @param observer
     */
    void removeListener(final CustomizationManager.ConfigObserver observer);

    /**
     * Retrieve string
     *
     * @param pluginId - id of the plugin
     * @param iconKey  - key of the stored string
     * @return previously saved string
     */
    String getString(final String pluginId, final String iconKey);

    /**
     * Save string (preferences)
     *
     * @param key   - key of the string
     * @param value - string to be saved
     */
    void putString(final String key, final String value);
}
