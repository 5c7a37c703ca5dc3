package com.evririo.lockscreen.utils;

/**
 * Receives what {@link Logger} is asked to log.
 */
public interface LogCallback {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    void w(String tag, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void wtf(String tag, String msg);

    void wtf(String tag, Throwable tr);

    void wtf(String tag, String msg, Throwable tr);

    default void fatal(String tag, String msg, Throwable tr) {
        wtf(tag, msg, tr);
    }

    default void logException(String tag, Throwable tr) {
        w(tag, tr);
    }
}
