/*
 * Holds the Context for the settings classes; Guava's checkNotNull throws NullPointerException for
 * a null context at construction, and getContext repeats the check on each read.
 */
package com.evririo.lockscreen.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

abstract class ContextBoundSettings {

    @NonNull
    protected final Context context;

    ContextBoundSettings(@NonNull Context context) {
        this.context = Preconditions.checkNotNull(context);
    }

    @NonNull
    protected Context getContext() {
        return Preconditions.checkNotNull(context);
    }
}
