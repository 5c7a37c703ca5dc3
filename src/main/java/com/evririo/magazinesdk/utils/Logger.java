package com.evririo.magazinesdk.utils;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All the logging is delegated here.
 */
public final class Logger {
    
    /**
     * Logging stays off until setEnabled(true) is called. Being atomic, the flag can be toggled
     * from any thread without locking.
     */
    private static final AtomicBoolean enabled = new AtomicBoolean(false);
    
    // debug
    public static void debug(final String tag, final String msg) {
        if (enabled.get()) {
            Log.d(tag, msg);
        }
    }
    
    // info
    public static void info(final String tag, final String msg) {
        if (enabled.get()) {
            Log.i(tag, msg);
        }
    }
    
    // warn
    public static void warn(final String tag, final String msg) {
        if (enabled.get()) {
            Log.w(tag, msg);
        }
    }
    
    // error
    public static void error(final String tag, final String msg) {
        if (enabled.get()) {
            Log.e(tag, msg);
        }
    }
    
    /**
     * The method sets logging state.
     * @param value The value which will be used as logging enabled state.
     */
    public static final void setEnabled(boolean value) {
        enabled.set(value);
    }
    
}
