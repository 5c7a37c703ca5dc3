package com.fentario.OBSDK;

/**
 * A failure of the Outbrain SDK: a bad setting, or a fetch that failed.
 */
public class OutbrainException extends RuntimeException {

    public OutbrainException(String message) {
        super(message);
    }

    public OutbrainException(Exception cause) {
        super(cause);
    }
}
