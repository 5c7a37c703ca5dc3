package com.fentario.OBSDK.Entities;

import com.fentario.OBSDK.FetchRecommendations.OBRecommendationImpl;
import com.fentario.OBSDK.FetchRecommendations.RecommendationRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The recommendations fetched for one request: {"request": {...}, "settings": {...}, "documents": [...]}.
 */
public class OBRecommendationsResponse {

    private final RecommendationRequest obRequest;
    private final OBResponseRequest request;
    private final OBSettings settings;
    private final ArrayList<OBRecommendation> recommendations = new ArrayList<>();

    public OBRecommendationsResponse(JSONObject response, RecommendationRequest obRequest) {
        this.obRequest = obRequest;
        request = new OBResponseRequest(response == null ? null : response.optJSONObject("request"));
        settings = new OBSettings(response == null ? null : response.optJSONObject("settings"));
        JSONArray documents = response == null ? null : response.optJSONArray("documents");
        for (int i = 0; documents != null && i < documents.length(); i++) {
            recommendations.add(new OBRecommendationImpl(documents.optJSONObject(i)));
        }
    }

    /** The request that the app made. */
    public RecommendationRequest getObRequest() {
        return obRequest;
    }

    /** The server's account of the request. */
    public OBResponseRequest getRequest() {
        return request;
    }

    public OBSettings getSettings() {
        return settings;
    }

    public ArrayList<OBRecommendation> getAll() {
        return recommendations;
    }

    public OBRecommendation get(int index) {
        return recommendations.get(index);
    }
}
