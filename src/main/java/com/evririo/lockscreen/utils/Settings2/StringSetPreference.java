package com.evririo.lockscreen.utils.Settings2;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class StringSetPreference extends PreferenceValue<Set<String>> {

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
