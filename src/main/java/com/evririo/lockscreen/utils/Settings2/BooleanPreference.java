package com.evririo.lockscreen.utils.Settings2;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * Boolean preference; the default is a primitive, so it is never null.
 */
class BooleanPreference extends PreferenceValue<Boolean> {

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
