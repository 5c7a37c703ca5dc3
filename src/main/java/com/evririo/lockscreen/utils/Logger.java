package com.evririo.lockscreen.utils;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.Locale;

/**
 * Centralized logger, which can notify any instance of the {@link LogCallback} about of any logging-related event.
 * <p>
 * The class allows bypassing even string formatting process if appropriate.
 */
public class Logger {

    /**
     * Until setLoggers is called, both slots hold NULL_LOGGER.
     */
    private static Logger sLogger = new Logger(LogTags.NULL_LOGGER, LogTags.NULL_LOGGER);

    /**
     * Primary logger.
     * @see #setLoggers(LogCallback, LogCallback)
     */
    private final LogCallback primaryLogger;
    /**
     * Every static call is forwarded to both loggers, primary first.
     */
    private final LogCallback secondaryLogger;

    /**
     *
     * @param primaryLogger must not be {@code null}.
     * @param secondaryLogger must not be {@code null}.
     */
    private Logger(@NonNull final LogCallback primaryLogger, @NonNull final LogCallback secondaryLogger) {
        this.primaryLogger = Preconditions.checkNotNull(primaryLogger);
        this.secondaryLogger = Preconditions.checkNotNull(secondaryLogger);
    }

    /**
     * Send a {@link Log.VERBOSE} log message.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *             the class or activity where the log call occurs.
     * @param msg  The message you would like logged.
     */
    public static void v(final String tag, final String msg) {
        // Each call reads the current sLogger, so a setLoggers call redirects all later messages.
        sLogger.primaryLogger.v(tag, msg);
        sLogger.secondaryLogger.v(tag, msg);
    }

    /**
     * Send a {@link Log.DEBUG} log message.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *             the class or activity where the log call occurs.
     * @param msg  The message you would like logged.
     */
    public static void d(final String tag, final String msg) {
        sLogger.primaryLogger.d(tag, msg);
        sLogger.secondaryLogger.d(tag, msg);
    }

    /**
     * Similar to {@link #d(String, String)} but string formatting is performed lazily, if there are any loggers
     * to receive the messages, otherwise any formatting is being bypassed.
     *
     * @param tag
     * @param format
     */
    public static void debugFormat(final String tag, final String format, final Object... args) {
        String message = null;
        // Compares by identity with NULL_LOGGER, so only that exact instance skips formatting. Any
        // other callback causes formatting, even one that discards output.
        if (sLogger.primaryLogger != LogTags.NULL_LOGGER) {
            // Locale.US keeps numbers formatted the same on every device locale; for example, 1.5
            // never becomes 1,5.
            message = String.format(Locale.US, format, args);
            sLogger.primaryLogger.d(tag, message);
        }
        if (sLogger.secondaryLogger != LogTags.NULL_LOGGER) {
            // Formats at most once; the same string goes to both loggers.
            if (message == null) {
                message = String.format(Locale.US, format, args);
            }
            sLogger.secondaryLogger.d(tag, message);
        }
    }

    /**
     * Send a {@link Log.DEBUG} log message and log the exception.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *             the class or activity where the log call occurs.
     * @param msg  The message you would like logged.
     * @param tr An exception to log
     */
    public static void d(final String tag, final String msg, Throwable tr) {
        sLogger.primaryLogger.d(tag, msg, tr);
        sLogger.secondaryLogger.d(tag, msg, tr);
    }

    /**
     * Send an {@link Log.INFO} log message.
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(final String tag, final String msg) {
        sLogger.primaryLogger.i(tag, msg);
        sLogger.secondaryLogger.i(tag, msg);
    }

    /**
     * Send a {@link Log.INFO} log message and log the exception.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void i(final String tag, final String msg, Throwable tr) {
        sLogger.primaryLogger.i(tag, msg, tr);
        sLogger.secondaryLogger.i(tag, msg, tr);
    }

    /**
     * Send a {@link Log.WARN} log message.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(final String tag, final String msg) {
        sLogger.primaryLogger.w(tag, msg);
        sLogger.secondaryLogger.w(tag, msg);
    }

    /**
     * Send a {@link Log.WARN} log message and log the exception.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void w(final String tag, final String msg, Throwable tr) {
        sLogger.primaryLogger.w(tag, msg, tr);
        sLogger.secondaryLogger.w(tag, msg, tr);
    }

    /**
     * Send a {@link Log.WARN} log message and log the exception.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static void w(final String tag, Throwable tr) {
        sLogger.primaryLogger.w(tag, tr);
        sLogger.secondaryLogger.w(tag, tr);
    }

    /**
     * Send an {@link Log.ERROR} log message.
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(final String tag, final String msg) {
        sLogger.primaryLogger.e(tag, msg);
        sLogger.secondaryLogger.e(tag, msg);
    }

    /**
     * Send a {@link Log.ERROR} log message and log the exception.
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void e(final String tag, final String msg, final Throwable tr) {
        sLogger.primaryLogger.e(tag, msg, tr);
        sLogger.secondaryLogger.e(tag, msg, tr);
    }

    /**
     * Send a {@link Log#ASSERT} log message.
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void wtf(final String tag, final String msg) {
        sLogger.primaryLogger.wtf(tag, msg);
        sLogger.secondaryLogger.wtf(tag, msg);
    }

    /**
     * Passes the throwable itself to both loggers, without a message.
     */
    public static void logException(final String tag, Throwable throwable) {
        sLogger.primaryLogger.logException(tag, throwable);
        sLogger.secondaryLogger.logException(tag, throwable);
    }

    /**
     * Forwarded to both loggers like any other level.
     */
    public static void fatal(final String tag, final String msg, final Throwable tr) {
        sLogger.primaryLogger.fatal(tag, msg, tr);
        sLogger.secondaryLogger.fatal(tag, msg, tr);
    }

    // The longer names most callers use for the calls above.
    public static void verbose(final String tag, final String msg) { v(tag, msg); }
    public static void debug(final String tag, final String msg) { d(tag, msg); }
    public static void debug(final String tag, final String msg, final Throwable tr) { d(tag, msg, tr); }
    public static void info(final String tag, final String msg) { i(tag, msg); }
    public static void info(final String tag, final String msg, final Throwable tr) { i(tag, msg, tr); }
    public static void warn(final String tag, final String msg) { w(tag, msg); }
    public static void warn(final String tag, final String msg, final Throwable tr) { w(tag, msg, tr); }
    public static void warning(final String tag, final String msg) { w(tag, msg); }
    public static void warning(final String tag, final String msg, final Throwable tr) { w(tag, msg, tr); }
    public static void error(final String tag, final String msg) { e(tag, msg); }
    public static void error(final String tag, final String msg, final Throwable tr) { e(tag, msg, tr); }

    /**
     * Replaces the loggers that all calls are passed to.
     *
     * @see #sLogger
     * @param primaryLogger
     * @param secondaryLogger
     */
    public static void setLoggers(@NonNull final LogCallback primaryLogger, @NonNull final LogCallback secondaryLogger) {
        // Replaces the whole Logger, so the pair always changes together. Both arguments must be
        // non-null, or checkNotNull throws NullPointerException; pass LogTags.NULL_LOGGER to
        // silence one slot.
        sLogger = new Logger(primaryLogger, secondaryLogger);
    }

}
