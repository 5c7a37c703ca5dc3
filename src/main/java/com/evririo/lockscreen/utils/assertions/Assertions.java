package com.evririo.lockscreen.utils.assertions;

import android.os.Looper;

import com.evririo.lockscreen.utils.Logger;

/**
 * A utility class the should be used to implement assertions.<br>
 * A failed assertion is logged as an {@link AssertionError}; it is not thrown.
 */
public class Assertions {

    private static final String TAG = Assertions.class.getSimpleName();

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private Assertions() {
    }

    /**
     * Does nothing.
     */
    public static void noOp() throws AssertionError {
    }

    /**
     * Logs an {@link AssertionError} when the condition is false.
     * @param message - the Error message to log.
     * @param condition - the condition to pass the test.
     * @throws AssertionError - declared only; the error is logged, not thrown.
     */
    public static void assertTrue(final String message, final boolean condition) throws AssertionError {
        if (!condition) {
            // The error is created only so its message and stack trace reach the log. It is never
            // thrown, so the caller keeps running after a failed check.
            AssertionError assertionError = new AssertionError(message);
            Logger.logException(TAG, assertionError);
        }
    }

    /**
     * Logs an {@link AssertionError} when called on the main thread.
     */
    public static void assertNotMainThread() {
        assertTrue("called on the main thread", Looper.myLooper() != Looper.getMainLooper());
    }

    /**
     * Logs an {@link AssertionError} when called off the main thread.
     */
    public static void checkMainThread() {
        assertTrue("called off the main thread", Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Verifies that the condition is true. Otherwise logs an AssertionError.
     * @param condition - the condition to pass the test.
     * @param message - the Error message to log.
     * @throws AssertionError - declared only; the error is logged, not thrown.
     * @deprecated {@link #assertTrue(String, boolean)} should be used instead.
     */
    @Deprecated
    public static void assertCondition(final boolean condition, final String message) throws AssertionError {
        // The argument order here is the reverse of assertTrue; keep the swap when forwarding.
        assertTrue(message, condition);
    }
}
