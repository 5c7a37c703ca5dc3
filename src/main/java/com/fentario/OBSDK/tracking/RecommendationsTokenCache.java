/*
 * Keeps one token per page URL taken from recommendation responses, so that later requests for the
 * same URL can reuse it. storeToken records the token each response carried, and getToken hands it
 * back only to requests whose widget index is not 0.
 */
package com.fentario.OBSDK.tracking;

import com.fentario.OBSDK.Entities.RecommendationsPayload;
import com.fentario.OBSDK.FetchRecommendations.RecommendationRequest;

import java.util.HashMap;

public class RecommendationsTokenCache {

    private final HashMap<String,String> tokensByUrl;

    public RecommendationsTokenCache() {
        tokensByUrl = new HashMap<>();
    }

    public String getToken(RecommendationRequest recRequest) {
        String token = null;
        // A request with widget index 0 always gets null, even when a token for its URL is stored.
        if (recRequest.getWidgetIndex() != 0 && tokensByUrl.containsKey(recRequest.getUrl())) {
            token = tokensByUrl.get(recRequest.getUrl());
        }
        return token;
    }

    public void storeToken(RecommendationsPayload recommendationsPayload) {
        RecommendationRequest recommendationRequest = recommendationsPayload.getRecommendationRequest();
        String token = recommendationsPayload.getResponse().getRequest().getToken();
        // The first response seen for a URL always stores its token; later responses replace it
        // only when their widget index is 0, so an index-0 request resets the token for its URL.
        if (!tokensByUrl.containsKey(recommendationRequest.getUrl())) {
            tokensByUrl.put(recommendationRequest.getUrl(), token);
        }
        else {
            if (recommendationRequest.getWidgetIndex() == 0) {
                tokensByUrl.put(recommendationRequest.getUrl(), token);
            }
        }
    }
}
