/*
 * Checked exception for theme failures, with message, cause and message-plus-cause constructors.
 */
package com.evririo.lockscreen.theme;

public class ThemeException extends Exception {

    /**
     * Explicit serialization id, since Exception is Serializable.
     */
    private static final long serialVersionUID = -2302552340645415066L;

    public ThemeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ThemeException(String detailMessage) {
        super(detailMessage);
    }

    public ThemeException(Throwable throwable) {
        super(throwable);
    }

}
