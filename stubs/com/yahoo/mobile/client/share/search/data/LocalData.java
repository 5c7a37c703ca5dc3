// Stand-in for the Yahoo Search SDK (not served): one local (place) result, read from its JSON.
package com.yahoo.mobile.client.share.search.data;

import org.json.JSONObject;

public class LocalData {
    private final JSONObject json;

    public LocalData(JSONObject json) {
        this.json = json;
    }

    private String get(String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }

    public String getTitle() {
        return get("title");
    }

    public String getRating() {
        return get("rating");
    }

    public String getReviewSource() {
        return get("review_source");
    }

    public String getNumberOfReviews() {
        return get("number_of_reviews");
    }

    public String getIsopen() {
        return get("isopen");
    }

    public String getAddress() {
        return get("address");
    }

    public String getDistance() {
        return get("distance");
    }

    public String getSymbolicPrice() {
        return get("symbolic_price");
    }

    public String getType() {
        return get("type");
    }

    public String getPhotourl() {
        return get("photourl");
    }
}
