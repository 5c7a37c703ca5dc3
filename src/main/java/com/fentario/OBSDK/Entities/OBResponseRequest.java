package com.fentario.OBSDK.Entities;

import org.json.JSONObject;

/**
 * What the server says about the request it answered: its ids and counts, and the token that later
 * requests for the same page send.
 */
public class OBResponseRequest {

    private final JSONObject json;

    public OBResponseRequest(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    private String get(String name) {
        return json.optString(name, null);
    }

    public String getToken() {
        return get("token");
    }

    public String getIdx() {
        return get("idx");
    }

    public String getOrganicRec() {
        return get("org");
    }

    public String getPaidRec() {
        return get("pad");
    }

    public String getPageviewId() {
        return get("pvId");
    }

    public String getPublisherId() {
        return get("pid");
    }

    public String getReqId() {
        return get("req_id");
    }

    public String getSourceId() {
        return get("sid");
    }

    public String getWidgetId() {
        return get("widget_id");
    }
}
