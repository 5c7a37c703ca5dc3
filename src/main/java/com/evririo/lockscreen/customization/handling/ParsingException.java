package com.evririo.lockscreen.customization.handling;

/**
 * The data of a setter could not be parsed.
 */
public class ParsingException extends Exception {

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(Throwable cause) {
        super(cause);
    }
}
