package com.evririo.start.server.recommender.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Common part of the customization server's answers: the environment values (key to value).
 */
public class CustomizationResponse {

    Map<String, String> environment = new HashMap<>();

    public Map<String, String> getEnvironment() {
        return environment;
    }

    @Override
    public String toString() {
        return "CustomizationResponse{" +
                "environment=" + environment +
                '}';
    }
}
