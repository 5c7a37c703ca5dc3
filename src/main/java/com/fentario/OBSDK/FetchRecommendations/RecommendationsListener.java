/*
 * Callbacks for one fetch, which RecommendationsTask posts to the main thread.
 */
package com.fentario.OBSDK.FetchRecommendations;

import com.fentario.OBSDK.Entities.OBRecommendationsResponse;

public interface RecommendationsListener {

    void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response);
    void onOutbrainRecommendationsFailure(Exception e);
}
