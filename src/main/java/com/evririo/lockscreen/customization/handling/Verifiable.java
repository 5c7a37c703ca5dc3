package com.evririo.lockscreen.customization.handling;

/**
 * Provides {@link #verify()} method.
 */
public interface Verifiable {
    /**
     * Called on parsed data before it is applied. Throwing stops the setter from being applied.
     */
    void verify() throws VerificationException;
}
