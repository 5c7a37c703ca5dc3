package com.evririo.lockscreen.utils.Settings2;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * Long preference; the default is a primitive, so it is never null.
 */
class LongPreference extends PreferenceValue<Long> {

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
