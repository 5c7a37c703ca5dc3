package com.evririo.lockscreen.utils.Settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.MigratingSharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Base for typed preferences stored under storageKey; subclasses supply only the typed read and
 * write.
 */
abstract class PreferenceValue<T> implements Preference2<T>{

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
