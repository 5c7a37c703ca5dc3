/*
 * Immutable triple of a preference's public key, the key it is stored under and its default; the
 * two-argument constructor stores it under the public key itself.
 */
package com.evririo.lockscreen.widgets;

/**
 * Widget preference settings entry for preference file
 */
class WidgetPreference {
    private final String key;
    private final String persistanceKey;
    private final boolean defaultValue;

    public WidgetPreference(String key, boolean defaultValue) {
        this(key, key, defaultValue);
    }

    public WidgetPreference(String key, String persistanceKey, boolean defaultValue) {
        this.key = key;
        this.persistanceKey = persistanceKey;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getPersistanceKey() {
        return persistanceKey;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        // Prints only the key and default, not the persistence key.
        return "[key=" + key + ", defaultValue=" + defaultValue + "]";
    }
}
