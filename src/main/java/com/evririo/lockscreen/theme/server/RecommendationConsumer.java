package com.evririo.lockscreen.theme.server;

/**
 * Consumes one recommendation (setter) sent by the customization server.
 */
public interface RecommendationConsumer<T> {

    void processRecommendation(T data) throws ProcessingException;

    /**
     * Thrown when a recommendation cannot be applied.
     */
    class ProcessingException extends Exception {
        public ProcessingException(final String message) {
            super(message);
        }

        public ProcessingException(final Throwable cause) {
            super(cause);
        }
    }
}
