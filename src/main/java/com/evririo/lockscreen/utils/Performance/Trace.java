package com.evririo.lockscreen.utils.Performance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A operation performance counter.
 */
public abstract class Trace {

    /**
     * Shared no-op trace: done() does nothing and getDuration() always reports 0, so callers never
     * need a null check.
     */
    static final Trace NULL_TRACE = new Trace() {
        @Override
        public void done() {
        }

        @Override
        public long getDuration() {
            return 0;
        }

        @Override
        public String toString() {
            return "NULL";
        }
    };

    @NonNull
    public static Trace getNull() {
        return NULL_TRACE;
    }

    @NonNull
    public static Trace start(@NonNull String operationKey, @Nullable String userKey) {
        return NULL_TRACE;
    }

    public abstract long getDuration();

    public abstract void done();
}
