/*
 * Turns a GeneralSetter whose data type names one of six configuration kinds into a typed object,
 * then writes or removes a single SharedPreferences key. fromSetter picks the subclass from the
 * data type and lets Gson fill preferencesName, key and value from the JSON data. It then attaches
 * the source setter and keeps the result only if isValid passes. The Recommendation overload
 * converts its input to a GeneralSetter first. apply picks the preferences file and, if the setter
 * is enabled, writes the value after checking its type against any stored entry; otherwise it
 * removes the key.
 */
package com.evririo.start.server.recommender.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.magazinesdk.config.Recommendation;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class PersistentConfigurationSetter<ResourceType> implements KeepClass{

    /**
     * Null or empty means the default shared preferences; any other value selects a private file
     * of that name.
     */
    protected String preferencesName = null;

    /**
     * The single preference key that is written or removed; isValid rejects a setter without one.
     */
    protected String key = null;

    /**
     * Transient, so Gson neither reads nor writes it. Only fromSetter sets it, and isValid, apply
     * and toString all need it non-null.
     */
    protected transient GeneralSetter generalSetter;


    public static boolean isConfigurationSetter(final GeneralSetter setter) {
        // Lists the same six data types that fromSetter's switch handles; a new subclass must be
        // added to both.
        List<String> validSetTypes = Arrays.asList(
                ConfigurationInteger.DATA_TYPE, ConfigurationBoolean.DATA_TYPE,
                ConfigurationString.DATA_TYPE, ConfigurationFloat.DATA_TYPE,
                ConfigurationLong.DATA_TYPE, ConfigurationStringSet.DATA_TYPE);
        String type = setter.getDataType();
        return validSetTypes.contains(type);
    }

    public static PersistentConfigurationSetter fromSetter(final GeneralSetter setter) {
        Class<? extends PersistentConfigurationSetter> setterClass = null;
        // Switching on a null String throws NullPointerException, so the setter must carry a data
        // type. An unknown type returns null before any parsing.
        switch (setter.getDataType()) {
            case ConfigurationInteger.DATA_TYPE:
                setterClass = ConfigurationInteger.class;
                break;
            case ConfigurationBoolean.DATA_TYPE:
                setterClass = ConfigurationBoolean.class;
                break;
            case ConfigurationString.DATA_TYPE:
                setterClass = ConfigurationString.class;
                break;
            case ConfigurationFloat.DATA_TYPE:
                setterClass = ConfigurationFloat.class;
                break;
            case ConfigurationLong.DATA_TYPE:
                setterClass = ConfigurationLong.class;
                break;
            case ConfigurationStringSet.DATA_TYPE:
                setterClass = ConfigurationStringSet.class;
                break;
            default:
                return null;
        }

        // Gson yields null for null or empty data, which leads to the null return below.
        PersistentConfigurationSetter result = new Gson().fromJson(setter.getData(), setterClass);
        if (result != null) {
            result.generalSetter = setter;
        }

        // Invalid results are dropped. For example, an enabled CONFIGURATION_INTEGER whose JSON
        // has a key but no value returns null, while the same setter disabled is kept, since
        // removal needs no value.
        return result != null && result.isValid() ? result : null;
    }

    /**
     * The same for an item of the magazine SDK's sync.
     */
    public static PersistentConfigurationSetter fromSetter(final Recommendation recommendation) {
        final GeneralSetter setter = new GeneralSetter();
        setter.setName(recommendation.name);
        setter.setEnable(recommendation.enabled);
        // Uppercasing with Locale.US lets a lower-case type such as configuration_long match the
        // DATA_TYPE constants regardless of the device locale.
        setter.setDataType(recommendation.dataType.toUpperCase(Locale.US));
        setter.setData(recommendation.data);
        return fromSetter(setter);
    }

    protected abstract ResourceType getValue();

    protected abstract Class<ResourceType> getValueClass();

    protected abstract void putValue(SharedPreferences.Editor editor);

    /**
     * The key must be non-empty. A value is required only when the setter is enabled, because a
     * disabled setter only removes the key.
     */
    protected boolean isValid() {
        boolean result = generalSetter != null && !TextUtils.isEmpty(key);
        if (result && generalSetter.isEnable()) {
            result = getValue() != null;
        }
        return result;
    }

    /**
     * Returns false and writes nothing when the stored value's type conflicts. Otherwise it stages
     * the new value or the key's removal, commits asynchronously through editor.apply and returns
     * true. Call only on objects from fromSetter, since generalSetter is dereferenced.
     */
    public boolean apply(final Context context) {
        SharedPreferences preferences;
        if (TextUtils.isEmpty(preferencesName)) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = preferences.edit();
        if (generalSetter.isEnable()) {
            if (!validateValue(preferences)) {
                return false;
            }
            putValue(editor);
        } else {
            editor.remove(key);
        }

        editor.apply();
        return true;
    }

    /**
     * A missing key always passes. Otherwise the stored value's class must be assignable from the
     * setter's value class: a stored Integer with a ConfigurationLong gives
     * Integer.class.isAssignableFrom(Long.class), which is false, so apply refuses to overwrite
     * it.
     */
    private boolean validateValue(final SharedPreferences preferences) {
        Map<String, ?> keyValues = preferences.getAll();
        return keyValues.containsKey(key) ? keyValues.get(key).getClass().isAssignableFrom(getValueClass()) : true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("preferencesName='").append(preferencesName).append('\'');
        sb.append(", key='").append(key).append('\'');
        // A disabled setter prints <remove> instead of calling getValue.
        sb.append(", value=").append(generalSetter.isEnable() ? getValue() : "<remove>");
        sb.append('}');
        return sb.toString();
    }

    /**
     * Each subclass's putValue unboxes getValue(). isValid has already required that value to be
     * non-null for enabled setters, which is the only case in which apply calls putValue.
     */
    static class ConfigurationInteger extends PersistentConfigurationSetter<Integer> {
        public static final String DATA_TYPE = "CONFIGURATION_INTEGER";

        private Integer value;

        @Override
        protected Integer getValue() {
            return value;
        }

        @Override
        protected Class<Integer> getValueClass() {
            return Integer.class;
        }

        @Override
        protected void putValue(SharedPreferences.Editor editor) {
            editor.putInt(key, getValue());
        }
    }

    static class ConfigurationBoolean extends PersistentConfigurationSetter<Boolean> {
        public static final String DATA_TYPE = "CONFIGURATION_BOOLEAN";

        private Boolean value;

        @Override
        protected Boolean getValue() {
            return value;
        }

        @Override
        protected Class<Boolean> getValueClass() {
            return Boolean.class;
        }

        @Override
        protected void putValue(SharedPreferences.Editor editor) {
            editor.putBoolean(key, getValue());
        }
    }

    static class ConfigurationString extends PersistentConfigurationSetter<String> {
        public static final String DATA_TYPE = "CONFIGURATION_STRING";

        private String value;

        @Override
        protected String getValue() {
            return value;
        }

        @Override
        protected Class<String> getValueClass() {
            return String.class;
        }

        @Override
        protected void putValue(SharedPreferences.Editor editor) {
            editor.putString(key, getValue());
        }
    }

    static class ConfigurationStringSet extends PersistentConfigurationSetter<Set<String>> {
        public static final String DATA_TYPE = "CONFIGURATION_STRINGSET";

        /**
         * Parsed from a JSON array as a List. getValue turns it into a new HashSet on every call,
         * so duplicate strings collapse and order is lost.
         */
        private List<String> value;

        @Override
        protected Set<String> getValue() {
            return value == null ? null : new HashSet<>(value);
        }

        @Override
        protected Class<Set<String>> getValueClass() {
            // The raw cast is needed because a Class object cannot carry the Set<String> type
            // argument; validateValue compares the stored value's class against HashSet.
            return (Class<Set<String>>) (Class) HashSet.class;
        }

        @Override
        protected void putValue(SharedPreferences.Editor editor) {
            editor.putStringSet(key, getValue());
        }
    }

    private static class ConfigurationFloat extends PersistentConfigurationSetter<Float> {
        public static final String DATA_TYPE = "CONFIGURATION_FLOAT";

        private Float value;

        @Override
        protected Float getValue() {
            return value;
        }

        @Override
        protected Class<Float> getValueClass() {
            return Float.class;
        }

        @Override
        protected void putValue(SharedPreferences.Editor editor) {
            editor.putFloat(key, getValue());
        }
    }

    static class ConfigurationLong extends PersistentConfigurationSetter<Long> {
        public static final String DATA_TYPE = "CONFIGURATION_LONG";

        private Long value;

        @Override
        protected Long getValue() {
            return value;
        }

        @Override
        protected Class<Long> getValueClass() {
            return Long.class;
        }

        @Override
        protected void putValue(SharedPreferences.Editor editor) {
            editor.putLong(key, getValue());
        }
    }
}
