package com.evririo.lockscreen;

import android.os.Bundle;

/**
 * A push message as GCM hands it in its intent extras: its type, the text to show and the URL that
 * a click opens.
 */
public class CtGcmMessage {

    private final String type;
    private final String url;
    private final String message;

    public CtGcmMessage(String type, String url, String message) {
        this.type = type;
        this.url = url;
        this.message = message;
    }

    public static CtGcmMessage fromExtras(Bundle extras) {
        return new CtGcmMessage(extras.getString("type"), extras.getString("url"), extras.getString("message"));
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
