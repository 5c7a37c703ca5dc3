package com.evririo.lockscreen.plugins.rss.engine;

/**
 * A feed's content could not be read.
 */
public class ParseException extends Exception {
    public ParseException(final String message) {
        super(message);
    }

    public ParseException(final Throwable cause) {
        super(cause);
    }
}
