package com.evririo.lockscreen.utils.Settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.evririo.lockscreen.utils.MigratingSharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Facilitates work with preferences of new types (i.e. String, Boolean, Integer).
 */
public class Preferences {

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
