package com.evririo.lockscreen.security.customercare;

import com.google.gson.Gson;

/**
 * The body of a "forgot PIN" request: which install asks, in which locale.
 */
public class ResetPasswordRequest {

    private final String screenlockId;
    private final String locale;

    public ResetPasswordRequest(String screenlockId, String locale) {
        this.screenlockId = screenlockId;
        this.locale = locale;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
