package com.evririo.lockscreen.utils;

import android.util.Log;

/**
 * The plain loggers: DEFAULT writes to {@link Log}, NULL_LOGGER drops everything.
 */
public enum LogTags implements LogCallback {

    DEFAULT {
        @Override public void v(String tag, String msg) { Log.v(tag, msg); }
        @Override public void d(String tag, String msg) { Log.d(tag, msg); }
        @Override public void d(String tag, String msg, Throwable tr) { Log.d(tag, msg, tr); }
        @Override public void i(String tag, String msg) { Log.i(tag, msg); }
        @Override public void i(String tag, String msg, Throwable tr) { Log.i(tag, msg, tr); }
        @Override public void w(String tag, String msg) { Log.w(tag, msg); }
        @Override public void w(String tag, String msg, Throwable tr) { Log.w(tag, msg, tr); }
        @Override public void w(String tag, Throwable tr) { Log.w(tag, tr); }
        @Override public void e(String tag, String msg) { Log.e(tag, msg); }
        @Override public void e(String tag, String msg, Throwable tr) { Log.e(tag, msg, tr); }
        @Override public void wtf(String tag, String msg) { Log.wtf(tag, msg); }
        @Override public void wtf(String tag, Throwable tr) { Log.wtf(tag, tr); }
        @Override public void wtf(String tag, String msg, Throwable tr) { Log.wtf(tag, msg, tr); }
    },

    NULL_LOGGER {
        @Override public void v(String tag, String msg) { }
        @Override public void d(String tag, String msg) { }
        @Override public void d(String tag, String msg, Throwable tr) { }
        @Override public void i(String tag, String msg) { }
        @Override public void i(String tag, String msg, Throwable tr) { }
        @Override public void w(String tag, String msg) { }
        @Override public void w(String tag, String msg, Throwable tr) { }
        @Override public void w(String tag, Throwable tr) { }
        @Override public void e(String tag, String msg) { }
        @Override public void e(String tag, String msg, Throwable tr) { }
        @Override public void wtf(String tag, String msg) { }
        @Override public void wtf(String tag, Throwable tr) { }
        @Override public void wtf(String tag, String msg, Throwable tr) { }
        @Override public void fatal(String tag, String msg, Throwable tr) { }
        @Override public void logException(String tag, Throwable tr) { }
    }
}
