package com.evririo.lockscreen.utils.Performance;

import android.support.annotation.NonNull;

/**
 * The private constructor means only classes nested in this body, such as NULL_PROVIDER, can
 * extend it.
 */
public abstract class TraceProvider {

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

    private TraceProvider() {}

    public abstract Trace startTrace(@NonNull String operationKey,
                                     String userKey);

    public abstract void stop();
}
