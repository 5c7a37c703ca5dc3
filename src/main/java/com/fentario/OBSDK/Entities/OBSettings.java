package com.fentario.OBSDK.Entities;

import org.json.JSONObject;

/**
 * The settings a response carries for the SDK.
 */
public class OBSettings {

    private final boolean apv;
    private final boolean viewabilityEnabled;
    private final int viewabilityThreshold;

    public OBSettings(JSONObject json) {
        apv = json != null && json.optBoolean("apv");
        viewabilityEnabled = json == null || json.optBoolean("viewability_enabled", true);
        viewabilityThreshold = json == null ? 1000 : json.optInt("viewability_threshold", 1000);
    }

    public boolean getApv() {
        return apv;
    }

    public boolean isViewabilityEnabled() {
        return viewabilityEnabled;
    }

    /** How long in ms a widget must show before it counts as seen. */
    public int viewabilityThreshold() {
        return viewabilityThreshold;
    }
}
