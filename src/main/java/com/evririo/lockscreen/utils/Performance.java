package com.evririo.lockscreen.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Holds the Performance types as nested classes, so that both Performance.X and the com.evririo.lockscreen.utils.Performance.X import reach them.
 */
public final class Performance {

/**
 * A operation performance counter.
 */
public static abstract class Trace {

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

/**
 * The private constructor means only classes nested in this body, such as NULL_PROVIDER, can
 * extend it.
 */
public static abstract class TraceProvider {

    /**
     * No-op provider: every trace it starts is Trace.NULL_TRACE and stop() does nothing.
     */
    public static final TraceProvider NULL_PROVIDER = new TraceProvider() {
        @Override
        public Trace startTrace(@NonNull String operationKey, String userKey) {
            return Trace.NULL_TRACE;
        }

        @Override
        public void stop() {
        }

        @Override
        public String toString() {
            return "NULL";
        }
    };

    public static TraceProvider getNullProvider() {
        return NULL_PROVIDER;
    }

    /**
     * Only the no-op provider can exist (see the private constructor), so that is what a caller gets.
     */
    public static TraceProvider create() {
        return NULL_PROVIDER;
    }

    public final Trace start(@NonNull String operationKey, String userKey) {
        return startTrace(operationKey, userKey);
    }

    private TraceProvider() {}

    public abstract Trace startTrace(@NonNull String operationKey,
                                     String userKey);

    public abstract void stop();
}
}
