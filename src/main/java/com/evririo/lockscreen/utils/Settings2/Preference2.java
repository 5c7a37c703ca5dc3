package com.evririo.lockscreen.utils.Settings2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Supplier;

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
