package com.fentario.OBSDK.Entities;

import com.fentario.OBSDK.FetchRecommendations.RecommendationRequest;

/**
 * A request and the response it got.
 */
public class RecommendationsPayload {

    private final RecommendationRequest recommendationRequest;
    private final OBRecommendationsResponse response;

    public RecommendationsPayload(RecommendationRequest recommendationRequest, OBRecommendationsResponse response) {
        this.recommendationRequest = recommendationRequest;
        this.response = response;
    }

    public RecommendationRequest getRecommendationRequest() {
        return recommendationRequest;
    }

    public OBRecommendationsResponse getResponse() {
        return response;
    }
}
