package com.evririo.lockscreen.utils;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import com.google.common.base.Supplier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds the Settings2 types as nested classes, so that both Settings2.X and the com.evririo.lockscreen.utils.Settings2.X import reach them.
 */
public final class Settings2 {

/**
 * The name some callers give {@link Preferences}.
 */
public static class PreferenceFactory extends Preferences {
}

/**
 * Typed preference value; as a Supplier, get() returns the stored value.
 */
public interface Preference2<T> extends Supplier<T>{

    @Override
    @NonNull
    T get();

    void set(@NonNull T value);

    void setChangeListener(@Nullable ChangeListener<T> listener);

    /**
     * Converts text to T without storing it.
     */
    T parse(String value);

    interface ChangeListener<T> {

        void onChanged(@NonNull Preference2<T> prefs);
    }
}

/**
 * Facilitates work with preferences of new types (i.e. String, Boolean, Integer).
 */
public static class Preferences {

    /**
     * Both are cached on first use and shared by every preference built here and in
     * PreferenceValue.
     */
    private static SharedPreferences defaultPreferences;
    private static SharedPreferences configurationPreferences;

    public static Preference2<Boolean> newBooleanPreference(@NonNull Context context,
                                                            @StringRes int keyResId,
                                                            boolean defaultValue) {
        return new BooleanPreference(context, keyResId, defaultValue);
    }

    /**
     * The default comes from a boolean resource, read once when the preference is built.
     */
    public static Preference2<Boolean> newBooleanPreferenceFromRes(
            @NonNull Context context,
            @StringRes int keyResId,
            @BoolRes int defaultValueResId) {
        return newBooleanPreference(context, keyResId,
                context.getResources().getBoolean(defaultValueResId));
    }

    //string preferences

    /**
     * Constructs a string preference (basing on preference's key) to provide comfortable
     * work with it.
     *
     * @param context      Context
     * @param keyResId     resource's id of key of preference
     * @param defaultValue default value
     * @return new StringPreference
     */
    public static Preference2<String> newStringPreference(@NonNull Context context,
            @StringRes int keyResId, String defaultValue) {
        return new StringPreference(context, keyResId, defaultValue);
    }

    /**
     * Uses the named file, except that the app's default file name gets the same migrating wrapper
     * as the Context-based constructors.
     */
    public static Preference2<String> newStringPreferenceInFile(@NonNull Context context,
                                 @StringRes int keyResId, String defaultValue, String fileName) {
        return new StringPreference(context.getResources().getString(keyResId), defaultValue,
                selectPreferences(context, context.getSharedPreferences(fileName,
                                Context.MODE_PRIVATE), fileName)
        );
    }

    public static Preference2<String> newStringPreferenceFromRes(@NonNull Context context,
          @StringRes int keyResId, @StringRes int defaultValueResId) {
        return newStringPreference(context, keyResId,
                context.getResources().getString(defaultValueResId));
    }

    public static Preference2<String> newStringPreferenceFromResInFile(@NonNull Context context,
          @StringRes int keyResId, @StringRes int defaultValueResId, String fileName) {
        return newStringPreferenceInFile(context, keyResId,
                context.getResources().getString(defaultValueResId), fileName);
    }

    // long preferences

    public static Preference2<Long> newLongPreference(@NonNull Context context,
                                                      @StringRes int keyResId,
                                                      long defaultValue) {
        return new LongPreference(context, keyResId, defaultValue);
    }

    //integer preferences

    /**
     * Gets SharedPreference (basing on preference's key) from specified file  and constructs
     * to provide comfortable work with it.
     *
     * @param context      Context
     * @param keyResId     resource's id of key of preference
     * @param fileName     name of the preferences file
     * @param defaultValue default value of preference (in case there are no values with such key)
     * @return new IntegerPreference with integer
     */
    public static Preference2<Integer> newIntegerPreference(@NonNull Context context,
            @StringRes int keyResId, int defaultValue, String fileName) {
        // For the default file name, e.g. "com.example.app_preferences", selectPreferences swaps
        // in the migrating wrapper instead of the plain file.
        return new IntegerPreference(context.getResources().getString(keyResId), defaultValue,
                selectPreferences(context, context.getSharedPreferences(fileName,
                                Context.MODE_PRIVATE), fileName));
    }

    /**
     * Gets SharedPreference (basing on key of preference) to provide comfortable work with it.
     * Default file is used to store the preference.
     *
     * @param context      Context
     * @param keyResId     resource's id of key of preference
     * @param defaultValue default value of preference (in case there are no values with such key)
     * @return new IntegerPreference with integer
     */

    public static Preference2<Integer> newIntegerPreferenceInDefaultFile(@NonNull Context context,
                                                    @StringRes int keyResId, int defaultValue) {
        // This is the file name PreferenceManager uses for the default preferences, so the
        // preference lands in the migrating wrapper.
        return newIntegerPreference(context, keyResId, defaultValue,
                context.getPackageName() + "_preferences");
    }

    private static SharedPreferences selectPreferences(@NonNull Context context,
                                                    @NonNull SharedPreferences currentPreferences,
                                                       String fileName) {
        // Only the exact default file name is wrapped; in that case the already opened
        // currentPreferences is not used.
        if ((context.getPackageName() + "_preferences")
                .equals(fileName)) {
            // Same wrapper as the Context-based PreferenceValue constructor, so a key reads the
            // same whichever factory built it.
            return new MigratingSharedPreferences(getDefaultSharedPreferences(context),
                    getConfigurationPreferences(context));
        }
        return currentPreferences;
    }

    public static Preference2<Integer> newIntegerPreferenceFromRes(@NonNull Context context,
             @StringRes int keyResId, @IntegerRes int defaultValueResId) {
        return newIntegerPreferenceInDefaultFile(context, keyResId,
                context.getResources().getInteger(defaultValueResId));
    }

    public static Preference2<Integer> newIntegerPreferenceFromResInFile(@NonNull Context context,
          @StringRes int keyResId, @IntegerRes int defaultValueResId, String fileName) {
        return newIntegerPreference(context, keyResId,
                context.getResources().getInteger(defaultValueResId), fileName);
    }

    /**
     * Goes through the Context constructor, which wraps the same default and configuration
     * preferences as newIntegerPreferenceInDefaultFile.
     */
    public static Preference2<Integer> newIntegerPreferenceValue(@NonNull Context context,
          @StringRes int keyResId, int defaultValue) {
        return new IntegerPreference(context, keyResId, defaultValue);
    }

    // string set preferences

    public static Preference2<Set<String>> newStringSetPreference(@NonNull Context context,
            @StringRes int keyResId, @Nullable Set<String> defaultValue) {
        return new StringSetPreference(context, keyResId, defaultValue);
    }

    public static Preference2<Set<String>> newStringSetPreferenceFromRes(@NonNull Context context,
            @StringRes int keyResId, @ArrayRes int defaultValuesResId) {
            // Duplicate entries in the array collapse into one set element.
            return newStringSetPreference(context, keyResId,
               new HashSet<>(Arrays.asList(context.getResources().getStringArray(defaultValuesResId))));
    }

    // The names that the settings groups call these factories by.

    public static Preference2<Boolean> booleanFromResource(@NonNull Context context, @StringRes int keyResId, @BoolRes int defaultValueResId) {
        return newBooleanPreferenceFromRes(context, keyResId, defaultValueResId);
    }

    public static Preference2<Boolean> booleanWithDefault(@NonNull Context context, @StringRes int keyResId, boolean defaultValue) {
        return newBooleanPreference(context, keyResId, defaultValue);
    }

    public static Preference2<Integer> integerFromResource(@NonNull Context context, @StringRes int keyResId, @IntegerRes int defaultValueResId) {
        return newIntegerPreferenceFromRes(context, keyResId, defaultValueResId);
    }

    public static Preference2<Integer> integerWithDefault(@NonNull Context context, @StringRes int keyResId, int defaultValue) {
        return newIntegerPreferenceValue(context, keyResId, defaultValue);
    }

    public static Preference2<String> createString(@NonNull Context context, @StringRes int keyResId, @StringRes int defaultValueResId) {
        return newStringPreferenceFromRes(context, keyResId, defaultValueResId);
    }

    public static Preference2<String> createNamedString(@NonNull Context context, @StringRes int keyResId, String defaultValue, String fileName) {
        return newStringPreferenceInFile(context, keyResId, defaultValue, fileName);
    }

    public static Preference2<String> createNamedStringFromResource(@NonNull Context context, @StringRes int keyResId, @StringRes int defaultValueResId, String fileName) {
        return newStringPreferenceFromResInFile(context, keyResId, defaultValueResId, fileName);
    }

    public static Preference2<Set<String>> createStringSet(@NonNull Context context, @StringRes int keyResId, @ArrayRes int defaultValuesResId) {
        return newStringSetPreferenceFromRes(context, keyResId, defaultValuesResId);
    }

    /**
     * {@link SharedPreferences} instance for the application configuration purpose.
     * @param context    the main context
     * @return  preferences instance
     */
    @NonNull
    public static SharedPreferences getConfigurationPreferences(@NonNull Context context) {
        // Read once into a local so the null check and the return use the same reference.
        SharedPreferences prefs = configurationPreferences;
        // Created on the first call as a private file named after the package plus
        // "_configuration", then reused for every later call.
        if (prefs == null) {
            // using simple name of main package
            prefs = context.getSharedPreferences(
                    context.getPackageName() + "_configuration",
                    android.content.Context.MODE_PRIVATE);
            configurationPreferences = prefs;
        }

        return prefs;
    }

    @NonNull
    /*package*/ static SharedPreferences getDefaultSharedPreferences(@NonNull Context context) {
        SharedPreferences prefs = defaultPreferences;
        if (prefs == null) {
            // PreferenceManager's default file, named after the package plus "_preferences", the
            // name selectPreferences recognises.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            defaultPreferences = prefs;
        }
        return prefs;
    }
}

/**
 * Base for typed preferences stored under storageKey; subclasses supply only the typed read and
 * write.
 */
static abstract class PreferenceValue<T> implements Preference2<T>{

    final String storageKey;
    protected final T defaultValue;
    private static final String TAG = PreferenceValue.class.getSimpleName();
    protected final SharedPreferences sharedPreferences;

    private Preference2.ChangeListener<T> changeListener;

    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Copied to a local so the null check and the call use the same listener even if
            // setChangeListener runs meanwhile.
            final Preference2.ChangeListener<T> listener = changeListener;
            // The preferences instance reports every key, so only changes to this key reach the
            // listener.
            if (listener != null && storageKey.equals(key)) {
                long startTime = System.nanoTime();
                listener.onChanged(PreferenceValue.this);
                long endTime = System.nanoTime();
                long duration = endTime - startTime;
                Logger.d(TAG, "onSharedPreferenceChanged: execTime=" + TimeUnit.NANOSECONDS.toMillis(duration));
            }
        }
    };

    /**
     * Stores in a MigratingSharedPreferences built over the default and configuration preferences.
     */
    PreferenceValue(@NonNull Context context, @StringRes int keyResId,
                    @Nullable T defaultValue) {
        this(context.getString(keyResId), defaultValue,
                new MigratingSharedPreferences(
                        Preferences.getDefaultSharedPreferences(context),
                        Preferences.getConfigurationPreferences(context)
                        )
        );
    }

    PreferenceValue(@NonNull String storageKey, @Nullable T defaultValue,
                    @NonNull SharedPreferences sharedPreferences) {
        this.defaultValue = defaultValue;
        this.storageKey = storageKey;
        this.sharedPreferences = sharedPreferences;
        // Persists the default if the key is missing. storageKey and sharedPreferences must
        // already be assigned, because set() calls the subclass writeValue from inside this
        // constructor.
        setDefaultIfAbsent(defaultValue);
    }

    @Override
    @NonNull
    public T get() {
        // Writes the default again if the key was removed since construction, e.g. by clearing the
        // file.
        setDefaultIfAbsent(defaultValue);
        return readValue();
    }

    protected abstract T readValue();

    @Override
    public void set(@NonNull T value) {
        Logger.debugFormat(TAG, "set: storageKey=%s value=%s", storageKey, value);
        Editor editor = sharedPreferences.edit();
        writeValue(editor, value);
        // apply() writes to disk asynchronously and reports no failure.
        editor.apply();
    }

    protected abstract void writeValue(@NonNull Editor editor, T value);

    @Override
    public void setChangeListener(@Nullable Preference2.ChangeListener<T> listener) {
        // Only one listener is kept; a new one replaces the old, and null unregisters the inner
        // listener.
        this.changeListener = listener;
        if (listener != null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        } else {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @Override
    public String toString() {
        // Calling get() here may write the default if the key is missing.
        return "[storageKey=" + storageKey
                + ", defaultValue=" + defaultValue
                + ", get()=" + get()
                + "]";
    }

    private void setDefaultIfAbsent(T defaultValue) {
        if (!containsKey()) {
            set(defaultValue);
        }
    }

    private boolean containsKey() {
        return sharedPreferences.contains(storageKey);
    }
}

/**
 * Boolean preference; the default is a primitive, so it is never null.
 */
static class BooleanPreference extends PreferenceValue<Boolean> {

    BooleanPreference(Context context, @StringRes int keyResId, boolean defaultValue) {
        super(context, keyResId, defaultValue);
    }

    @Override
    protected Boolean readValue() {
        return readBoolean();
    }

    protected Boolean readBoolean() {
        return sharedPreferences.getBoolean(storageKey, defaultValue);
    }

    @Override
    protected void writeValue(@NonNull Editor editor, Boolean value) {
        writeBoolean(editor, value);
    }

    protected void writeBoolean(@NonNull Editor editor, Boolean value) {
        editor.putBoolean(storageKey, value);
    }

    @Override
    public Boolean parse(String value) {
        return parseBoolean(value);
    }

    /**
     * Only "true", ignoring case, gives true; null or any other text gives false.
     */
    public Boolean parseBoolean(String value) {
        return Boolean.valueOf(value);
    }
}

static class IntegerPreference extends PreferenceValue<Integer> {

    IntegerPreference(@NonNull Context context, @StringRes int keyResId, @Nullable Integer defaultValue) {
        super(context, keyResId, defaultValue);
    }

    /**
     * Here keyResId holds the key string itself, not a resource id; the caller picks the
     * preferences file.
     */
    IntegerPreference(@NonNull String keyResId, int defaultValue,
                      @NonNull SharedPreferences sharedPreferences) {
        super(keyResId, defaultValue, sharedPreferences);
    }

    @Override
    protected Integer readValue() {
        return readInteger();
    }

    protected Integer readInteger() {
        return sharedPreferences.getInt(storageKey, defaultValue);
    }

    @Override
    protected void writeValue(@NonNull Editor editor, Integer value) {
        writeInteger(editor, value);
    }

    protected void writeInteger(@NonNull Editor editor, Integer value) {
        editor.putInt(storageKey, value);
    }

    @Override
    public Integer parse(String value) {
        return parseInteger(value);
    }

    public Integer parseInteger(String value) {
        // Throws NumberFormatException for null, empty or non-numeric text and for values outside
        // int range, e.g. "2147483648".
        return Integer.valueOf(value);
    }
}

/**
 * Long preference; the default is a primitive, so it is never null.
 */
static class LongPreference extends PreferenceValue<Long> {

    LongPreference(@NonNull Context context, @StringRes int keyResId, long defaultValue) {
        super(context, keyResId, defaultValue);
    }

    @Override
    protected Long readValue() {
        return readLong();
    }

    protected Long readLong() {
        return sharedPreferences.getLong(storageKey, defaultValue);
    }

    @Override
    protected void writeValue(@NonNull Editor editor, Long value) {
        writeLong(editor, value);
    }

    protected void writeLong(@NonNull Editor editor, Long value) {
        editor.putLong(storageKey, value);
    }

    @Override
    public Long parse(String value) {
        return parseLong(value);
    }

    public Long parseLong(String value) {
        // Throws NumberFormatException for null, empty or non-numeric text; a suffix as in "5L" is
        // rejected too.
        return Long.valueOf(value);
    }
}

/**
 * String preference; the default may be null.
 */
static class StringPreference extends PreferenceValue<String> {

    StringPreference(Context context, int keyResId, String defaultValue) {
        super(context, keyResId, defaultValue);
    }

    /**
     * Here keyResId is the key string itself; the caller picks the preferences file.
     */
    StringPreference(@NonNull String keyResId, @Nullable String defaultValue,
                     @NonNull SharedPreferences sharedPreferences) {
        super(keyResId, defaultValue, sharedPreferences);
    }

    @Override
    protected String readValue() {
        return readString();
    }

    protected String readString() {
        return sharedPreferences.getString(storageKey, defaultValue);
    }

    @Override
    protected void writeValue(@NonNull Editor editor, String value) {
        writeString(editor, value);
    }

    protected void writeString(@NonNull Editor editor, String str) {
        editor.putString(storageKey, str);
    }

    @Override
    public String parse(String value) {
        return parseString(value);
    }

    /**
     * Text is returned as given, with no trimming.
     */
    public String parseString(String value) {
        return value;
    }
}

static class StringSetPreference extends PreferenceValue<Set<String>> {

    StringSetPreference(Context context, int keyResId, Set<String> defaultValues) {
        super(context, keyResId, defaultValues);
    }

    @Override
    protected Set<String> readValue() {
        return readStringSet();
    }

    protected Set<String> readStringSet() {
        // The set returned by SharedPreferences must not be modified by callers.
        return sharedPreferences.getStringSet(storageKey, defaultValue);
    }

    @Override
    protected void writeValue(@NonNull Editor editor, Set<String> value) {
        writeStringSet(editor, value);
    }

    protected void writeStringSet(@NonNull Editor editor, Set<String> value) {
        editor.putStringSet(storageKey, value);
    }

    @Override
    public Set<String> parse(String value) {
        return parseStringSet(value);
    }

    /**
     * Splits on commas without trimming: "a, b" gives "a" and " b". Duplicates collapse and
     * trailing empty pieces drop, so "a,," gives {"a"}; null or empty text gives an empty set.
     */
    public Set<String> parseStringSet(String value) {
        Set<String> set;
        if (!TextUtils.isEmpty(value)) {
           set = new HashSet<>(Arrays.asList(value.split(",")));
        } else {
            set = new HashSet<>();
        }
        return set;
    }
}
}
