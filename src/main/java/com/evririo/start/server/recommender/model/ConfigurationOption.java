package com.evririo.start.server.recommender.model;

/**
 * A named configuration parameter and its value.
 */
public class ConfigurationOption {

    private String parameter;
    private String value;

    public String getParameter() {
        return parameter;
    }

    public String getValue() {
        return value;
    }
}
