package com.fentario.OBSDK.Entities;

import org.json.JSONObject;

/**
 * The server's answer to a request it refused.
 */
public class OBError {

    public final OBStatus status;

    public OBError(JSONObject response) {
        status = new OBStatus(response == null ? null : response.optJSONObject("status"));
    }
}
