package com.evririo.lockscreen.component;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The name most callers give {@link ComponentsProvider}.
 */
public class Preferences extends ComponentsProvider {

    public Preferences(@NonNull Context context) {
        super(context);
    }
}
