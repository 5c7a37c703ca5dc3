package com.evririo.magazinesdk.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level sync reply; Gson fills each field from the JSON name given in its annotation.
 */
public class SyncResponse {
    @SerializedName("environment")
    public Environment environment;

    @SerializedName("recommendations")
    public List<Recommendation> recommendations;
}
