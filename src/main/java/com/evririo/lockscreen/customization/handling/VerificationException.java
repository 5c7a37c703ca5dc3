package com.evririo.lockscreen.customization.handling;

/**
 * Parsed setter data is not fit to be applied.
 */
public class VerificationException extends Exception {

    public VerificationException(String message) {
        super(message);
    }

    public VerificationException(Throwable cause) {
        super(cause);
    }

    public VerificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
