package com.evririo.lockscreen.utils;

/**
 * A stored item could not be read or written.
 */
public class DAOException extends Exception {

    public DAOException(String message) {
        super(message);
    }

    public DAOException(Throwable cause) {
        super(cause);
    }
}
