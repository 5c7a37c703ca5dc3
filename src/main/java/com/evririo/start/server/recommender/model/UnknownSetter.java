package com.evririo.start.server.recommender.model;

/**
 * A setter whose class could not be resolved; it keeps the raw JSON.
 */
public class UnknownSetter extends AbstractSetter {

    private final String json;

    public UnknownSetter(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "UnknownSetter{" + json + "}";
    }
}
