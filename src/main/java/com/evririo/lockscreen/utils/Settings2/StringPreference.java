package com.evririo.lockscreen.utils.Settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * String preference; the default may be null.
 */
class StringPreference extends PreferenceValue<String> {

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
