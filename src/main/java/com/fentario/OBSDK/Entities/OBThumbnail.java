package com.fentario.OBSDK.Entities;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The image of a recommendation.
 */
public class OBThumbnail implements Serializable {

    private final String url;
    private final int width;
    private final int height;

    public OBThumbnail(JSONObject json) {
        url = json.optString("url", null);
        width = json.optInt("width");
        height = json.optInt("height");
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
