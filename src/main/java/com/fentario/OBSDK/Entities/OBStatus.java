package com.fentario.OBSDK.Entities;

import org.json.JSONObject;

/**
 * The status of a failed request: its code and its text.
 */
public class OBStatus {

    private final int id;
    private final String content;

    public OBStatus(JSONObject json) {
        id = json == null ? 0 : json.optInt("id");
        content = json == null ? "" : json.optString("content");
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
