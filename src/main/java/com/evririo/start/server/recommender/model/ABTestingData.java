package com.evririo.start.server.recommender.model;

/**
 * A/B testing key and the value chosen for this client.
 */
public class ABTestingData {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
