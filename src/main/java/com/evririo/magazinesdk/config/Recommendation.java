package com.evririo.magazinesdk.config;

import com.google.gson.annotations.SerializedName;

/**
 * One named entry of the sync reply; data holds a JSON string whose shape depends on the entry,
 * e.g. ShortcutConfig.
 */
public final class Recommendation {
    @SerializedName("data")
    public String data;
    @SerializedName("dataType")
    public String dataType;
    @SerializedName("enable")
    public boolean enabled;
    @SerializedName("name")
    public String name;
}
