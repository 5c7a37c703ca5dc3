package com.evririo.magazinesdk.synchronization;

/**
 * A sync could not run because there is no network connection.
 */
public class NoInternetException extends Exception {

    public NoInternetException(String message) {
        super(message);
    }
}
