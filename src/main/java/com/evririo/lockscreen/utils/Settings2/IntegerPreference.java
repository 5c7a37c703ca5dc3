package com.evririo.lockscreen.utils.Settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

class IntegerPreference extends PreferenceValue<Integer> {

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
