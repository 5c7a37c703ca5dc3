package com.fentario.OBSDK.Entities;

/**
 * The SDK's configuration: the partner key, the SDK version, test mode and the servers it talks to.
 */
public class AppConfig {

    public String partnerKey;
    public String version;
    /** The URL that recommendations are fetched from (the request's query is appended). */
    public String serverUrl;
    /** The URL of the viewability logger. */
    public String viewabilityUrl;
    private boolean testMode;

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
