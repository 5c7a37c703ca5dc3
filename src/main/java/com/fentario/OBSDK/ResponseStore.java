package com.fentario.OBSDK;

import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.RecommendationRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The last response fetched for each widget on each page.
 */
public class ResponseStore {

    private static final ResponseStore INSTANCE = new ResponseStore();

    private final Map<String, OBRecommendationsResponse> responses = new HashMap<>();

    public static ResponseStore getInstance() {
        return INSTANCE;
    }

    public synchronized void storeResponse(OBRecommendationsResponse response) {
        responses.put(key(response.getObRequest()), response);
    }

    public synchronized OBRecommendationsResponse getResponse(RecommendationRequest request) {
        return responses.get(key(request));
    }

    private static String key(RecommendationRequest request) {
        return request.getWidgetId() + "|" + request.getUrl();
    }
}
