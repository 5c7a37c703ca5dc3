package com.fentario.OBSDK.FetchRecommendations;

import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.Entities.OBThumbnail;

import org.json.JSONObject;

/**
 * A recommendation as the server sends it: its text, source, image, the URL that registers a click
 * (url) and the article's own URL (orig_url).
 */
public class OBRecommendationImpl implements OBRecommendation {

    private final String content;
    private final String sourceName;
    private final OBThumbnail thumbnail;
    private final boolean paid;
    private final boolean openInCustomTabs;
    private final String url;
    private final String origUrl;

    public OBRecommendationImpl(JSONObject json) {
        content = json.optString("content");
        sourceName = json.optString("source_name");
        JSONObject image = json.optJSONObject("thumbnail");
        thumbnail = image == null ? null : new OBThumbnail(image);
        paid = json.optBoolean("paid");
        openInCustomTabs = json.optBoolean("custom_tabs");
        url = json.optString("url", null);
        origUrl = json.optString("orig_url", url);
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public OBThumbnail getThumbnail() {
        return thumbnail;
    }

    @Override
    public boolean isPaid() {
        return paid;
    }

    @Override
    public boolean shouldOpenInCustomTabs() {
        return openInCustomTabs;
    }

    public String getUrl() {
        return url;
    }

    public String getOrigUrl() {
        return origUrl;
    }
}
